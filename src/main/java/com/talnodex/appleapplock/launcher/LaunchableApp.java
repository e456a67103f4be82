/*
 * Holds one launchable activity as a list row: the launch intent, display label, subtext, icon and
 * package name, which the loader fills in after construction. The adapter uses getViewType to pick
 * a row type and getView to bind these fields into a new or recycled row view, where the lock
 * image shows whether the package is in the locked set kept by LockPrefs.
 */
package com.talnodex.appleapplock.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.appleapplock.ItemListAdapter;
import com.talnodex.appleapplock.R;

public class LaunchableApp implements ListRow{

    /**
     * Built in the constructor as a MAIN/LAUNCHER intent aimed at the given component.
     */
    public Intent intent;
    public String label;
    public CharSequence subtext;
    public Drawable icon;
    public Drawable lockIcon;
    public String packageName;

    public LaunchableApp(ComponentName launchable) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(launchable);
    }

    @Override
    public String toString() {
        return "LaunchableAppInfo{" +
                "intent=" + intent +
                ", label=" + label +
                ", subtext=" + subtext +
                ", icon=" + icon + ", lockIcon=" + lockIcon + ", packageName=" + packageName +
                '}';
    }

    @Override
    public int getViewType() {
        // Every app row reports the LIST_ITEM ordinal, so all instances share one recycled view
        // type.
        return ItemListAdapter.ItemType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View view, ViewGroup parent, int layoutResId) {
        Context context = inflater.getContext();
        ViewHolder holder;
        // A null view means no recycled row is available, so the layout is inflated and its child
        // views are cached in a ViewHolder tag so that later binds skip findViewById.
        if ( view == null ) {
            view = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.item_text);
            holder.subtextView = (TextView) view.findViewById(R.id.item_subtext);
            holder.iconView = (ImageView) view.findViewById(R.id.item_image);
            holder.lockView = (ImageView) view.findViewById(R.id.lock_image);

            view.setTag(holder);
        }
        else {
            // A recycled view must have come from this method, since its tag is cast to
            // ViewHolder.
            holder = (ViewHolder) view.getTag();
        }
        // Every field is rebound on each call because a recycled view still shows the previous
        // row's values.
        holder.titleView.setText(label);
        holder.titleView.setTypeface(Typeface.SANS_SERIF);
        holder.iconView.setImageDrawable(icon);
        // The locked-state check below replaces this image on every bind, so lockIcon is never
        // what ends up shown.
        holder.lockView.setImageDrawable(lockIcon);
        holder.subtextView.setText(subtext);
        holder.subtextView.setTextColor(Color.WHITE);
        holder.subtextView.setTypeface(Typeface.SANS_SERIF);
        
        // Needs LockPrefs.initPrefs to have run, as lockedPackages stays null until then; the
        // check is by package, so all launcher rows of one app show the same state.
        if(LockPrefs.lockedPackages.contains(packageName))
        	holder.lockView.setImageDrawable(inflater.getContext().getResources().getDrawable(R.drawable.locked));
    	else
    		holder.lockView.setImageDrawable(inflater.getContext().getResources().getDrawable(R.drawable.unlocked));
        
        
        
        return view;
    }
    
    /**
     * Caches the row's child views and is stored as the view tag.
     */
    static class ViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView lockView;
        TextView subtextView;
    }
}
