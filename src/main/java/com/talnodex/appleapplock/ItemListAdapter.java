/*
 * Shows a list of header and app rows and lets each row build its own view. Selecting an app
 * toggles its package in the shared locked set. A snapshot of all rows, taken at construction,
 * backs filtering by label prefix, while the live list shared with the superclass is what the list
 * displays and what filter rewrites.
 */
package com.talnodex.appleapplock;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talnodex.appleapplock.launcher.LaunchableApp;
import com.talnodex.appleapplock.launcher.ListRow;
import com.talnodex.appleapplock.launcher.LockPrefs;

import java.util.ArrayList;
import java.util.Locale;

public class ItemListAdapter extends ArrayAdapter<ListRow> {

    public enum ItemType {
        LIST_ITEM, HEADER_ITEM
    }

    private int layoutResId;
    private ArrayList<ListRow> items = new ArrayList<ListRow>();
    private ArrayList<ListRow> allItems;
    private Context context;

    public ItemListAdapter(Context context, int layoutResourceId, ArrayList<ListRow> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        allItems = new ArrayList<ListRow>();
        allItems.addAll(items);
    }

    /**
     * Must cover every value that getItemViewType can return, and that value is delegated to each
     * row.
     */
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }


    // handling view layout of specific type
    public View getView(final int index, View convertView, ViewGroup parent) {
        // Casts the context to Activity to reach its inflater, so the adapter must be built with
        // an Activity or this throws ClassCastException.
        return getItem(index).getView(((Activity) context).getLayoutInflater(), convertView, parent, layoutResId);
    }

    /**
     * The index refers to the currently shown, possibly filtered list. Header rows are ignored,
     * and an app's package is added if absent and removed if present, so two calls restore the
     * original state.
     */
    public void toggleSelection(int index) {
        ListRow listItem = items.get(index);
        if (listItem instanceof LaunchableApp) {
            LaunchableApp app = (LaunchableApp) listItem;
            if (LockPrefs.lockedPackages.contains(app.packageName))
                LockPrefs.lockedPackages.remove(app.packageName);
            else
                LockPrefs.lockedPackages.add(app.packageName);
            notifyDataSetChanged();
        }
    }

    // Filter app items by label prefix; header rows are left out of a filtered list
    public void filter(String charText) {
        // Matching is case-insensitive: with the query "ca", the labels "Calendar" and "Camera"
        // match and "Maps" does not. An empty query restores every row including headers, and a
        // null query throws.
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (ListRow row : allItems) {
                if (row instanceof LaunchableApp && ((LaunchableApp) row).label.toLowerCase(Locale.getDefault())
                        .startsWith(charText)) {
                    items.add(row);
                }

            }
        }
        notifyDataSetChanged();
    }

}
