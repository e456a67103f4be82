/*
 * Feeds an adapter view from two parallel lists, with one label and one icon URL per row, and lets
 * Glide load each icon behind a placeholder. getCount follows the icon URL list, so the label list
 * must be at least as long, or getView throws for the rows past its end. Rows are recycled through
 * a holder kept in each row's tag.
 */
package com.talnodex.appleapplock;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MoreAppsAdapter extends BaseAdapter {

    String tag = "ListAdapter";
    ArrayList<String> iconUrls = new ArrayList<String>();
    ArrayList<String> labels = new ArrayList<String>();
    private LayoutInflater inflater;
    private Activity activity;
    int screenWidth;

    public MoreAppsAdapter(Activity activity, ArrayList<String> iconUrls, ArrayList<String> labels) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.iconUrls = iconUrls;
        this.labels = labels;

    }

    @Override
    public int getCount() {
        return iconUrls.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the row's label or URL.
        return i;

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        // the view-holder pattern is used in order to minimize the number of
        // findViewById() calls
        AppViewHolder holder;
        DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        // check if there was a convertView
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params, while the adapter view attaches the row itself.
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_app_list_item, parent, false);
            holder = new AppViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivappicon);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtappname);
            convertView.setTag(holder);
        } else { // view holder is already created.
            holder = (AppViewHolder) convertView.getTag();
        }
        holder.nameView.setText(labels.get(i));
        // Glide ties the load to the activity's lifecycle, and on a recycled row it replaces the
        // old request on the same ImageView, so a late icon does not land on the wrong row.
        Glide.with(activity)
                .load(iconUrls.get(i)) // load icon
                .centerCrop()
                .placeholder(R.mipmap.appicon)
                .crossFade()
                .into(holder.iconView); // load to view holder image view
        System.gc();
        return convertView;


    }


    /**
     * Keeps the row's two views so that recycled rows skip the findViewById lookups.
     */
    public class AppViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
