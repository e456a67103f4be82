/*
 * Feeds a list of apps to a list view: each row shows the name and, through Glide, the icon at the
 * same position in three parallel lists. The row count comes from the id list alone, so the name
 * and icon-URL lists must hold at least as many entries, or getView fails on a missing index. Rows
 * are recycled with a ViewHolder kept in each view's tag, so each inflated row looks up its two
 * child views once.
 */
package com.talnodex.appleapplock;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    ArrayList<String> appIds = new ArrayList<String>();
    ArrayList<String> appNames = new ArrayList<String>();
    ArrayList<String> appIconUrls = new ArrayList<String>();
    SparseBooleanArray checkedStates;
    int screenWidth;
    private Activity activity;

    /**
     * Stores the caller's three lists themselves rather than copies. Icon URLs come second and
     * names last, so passing them in the wrong order swaps titles and icons.
     */
    public AppListAdapter(Activity act, ArrayList<String> ids, ArrayList<String> icoUrls, ArrayList<String> names) {
        activity = act;
        appIds = ids;
        appNames = names;
        appIconUrls = icoUrls;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedStates = new SparseBooleanArray(appIds.size());
    }

    @Override
    public int getCount() {
        return appIds.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than app data, so callers read names or ids from the
        // lists by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;

        final ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder built; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_app_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivappicon);
            holder.title = (TextView) convertView.findViewById(R.id.txtappname);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(appNames.get(position));

        // The placeholder icon shows while Glide loads the URL, and the loaded image is
        // center-cropped into the row's icon view.
        Glide.with(activity).load(appIconUrls.get(position))
                .centerCrop()
                .placeholder(R.mipmap.appicon)
                .crossFade()
                .into(holder.icon);

        System.gc();
        return convertView;
    }


    static class ViewHolder {

        ImageView icon;
        TextView title;
    }


}
