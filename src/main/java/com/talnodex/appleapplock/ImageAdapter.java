/*
 * Feeds a grid with one image per drawable id in the given array, reusing recycled item views
 * through a holder kept in each view's tag and loading each image with Picasso.
 */
package com.talnodex.appleapplock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;


    Integer[] images;

    public ImageAdapter(Context context, Integer[] images) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.images = images;
    }

    static class ImageViewHolder {
        ImageView imageView;


    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the drawable id, so click handlers index the source
        // array with the position.
        return i;

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        // A fresh holder is made on every call but is replaced by the tagged one when a recycled
        // view comes in, so only new views pay for inflate and findViewById.
        ImageViewHolder holder = new ImageViewHolder();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.displaycard_item, null);


            holder.imageView = (ImageView) convertView.findViewById(R.id.img_displaycard);

            convertView.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (ImageViewHolder) convertView.getTag();
        }

        Picasso.with(context).load(images[i].intValue()).into(holder.imageView);
        // The image view is disabled on every bind, for new and recycled views alike.
        holder.imageView.setEnabled(false);
        return convertView;


    }
}
