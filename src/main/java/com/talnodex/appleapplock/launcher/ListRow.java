/*
 * Contract for adapter rows: a view-type id plus building or rebinding the row's view.
 */
package com.talnodex.appleapplock.launcher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ListRow {

    int getViewType();

    View getView(final LayoutInflater inflater, View view, final ViewGroup parent, int layoutResId);
}
