package com.evtetix.lib.modularity.pcd_select.style1.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {

    /**
     * 获取条目的View(业务相关代码)
     *
     * @param index       item index
     * @param convertView the view for recycling
     * @param parent      the parent
     * @return the item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取条目的数量(业务相关代码)
     *
     * @return the items count
     */
    int getItemsCount();

    /**
     * 获取条目为空的View(业务相关代码)
     *
     * @param convertView the view for recycling
     * @param parent      the parent
     * @return the empty item view, or {@code null} if needed no empty item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     *
     * @param observer the object to unregister
     * @see #registerDataSetObserver
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
