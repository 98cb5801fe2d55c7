package com.evtetix.lib.modularity.pcd_select.style1.widget.adapters;

import android.content.Context;

/**
 * The simple Array wheel adapter
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // 条目 items
    private T items[];

    /**
     * Constructor
     *
     * @param context the current context
     * @param items   the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);

        this.items = items;
    }

    /**
     * Constructor
     *
     * @param context the current context
     * @param items   the items
     * @param color   文字颜色
     */
    public ArrayWheelAdapter(Context context, T items[], int color) {
        super(context);

        this.items = items;

        // The text colour is set after the items are stored, through the parent class setter.
        this.setTextColor(color);
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the array returns null instead of throwing, so callers must handle a
        // null text.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            // CharSequence items are returned as they are so styled text keeps its spans; other
            // types go through toString.
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            // A null element in the array throws here.
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The item count is the array length, so a null array throws here and in getItemText.
        return items.length;
    }
}
