/*
 * Keeps a vertical stack of five rows: the adapter's items at offsets -2..2 from the current item,
 * with empty rows where an offset falls outside the list. The stack is rebuilt on every change of
 * the current item. Vertical drags become whole-row steps that go through setCurrentItem, which
 * clamps the index and notifies the changing listeners.
 */
package com.evtetix.lib.modularity.pcd_select.style1.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evtetix.lib.modularity.pcd_select.style1.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows five rows of its adapter around the current item; dragging moves the
 * current item one row at a time.
 */
public class WheelView extends LinearLayout {

    /**
     * Rows are built at offsets -HALF..HALF, so 2 gives five rows.
     */
    private static final int HALF = 2;

    private WheelViewAdapter adapter;
    private int currentItem;
    private float lastY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Resets to item 0 without notifying listeners. An adapter must be set before setCurrentItem
     * or any drag, since both read it.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Clamps to the item range. With an empty adapter, min gives -1 and max turns that into 0.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        // Listeners are told only about a real change, so setting the same or a clamped-equal
        // index is silent.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        for (int i = -HALF; i <= HALF; i++) {
            int index = currentItem + i;
            // Out-of-range offsets get empty rows, keeping the current item in the middle slot at
            // either end of the list.
            View row = index >= 0 && index < adapter.getItemsCount()
                    ? adapter.getItem(index, null, this) : adapter.getEmptyItem(null, this);
            row.setAlpha(i == 0 ? 1f : 0.4f);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every touch keeps the row views from handling drags themselves.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            // Stops the parent, for example a scrolling container, from taking the drag over.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            int rowHeight = getChildAt(0).getHeight();
            // Example with rows 60 px tall and a finger moved 130 px up: steps = 2, lastY moves
            // 120 px, and 10 px carry over. A drag down gives negative steps, since the cast
            // truncates toward zero. A 0 height, before layout, gives no steps.
            int steps = rowHeight == 0 ? 0 : (int) ((lastY - event.getY()) / rowHeight);
            if (steps != 0) {
                lastY -= steps * rowHeight;
                setCurrentItem(currentItem + steps);
            }
        }
        return true;
    }
}
