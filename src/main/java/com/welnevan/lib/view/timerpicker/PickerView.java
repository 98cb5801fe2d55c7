/*
 * Draws a column of strings around a selected index, with the current drag distance shifting every
 * row. A drag moves mCurrent by whole rows each time the offset passes half a row and keeps the
 * leftover, so the rows follow the finger. On lift the offset snaps back to zero and the centred
 * item goes to the listener.
 */
package com.welnevan.lib.view.timerpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical text picker: drag to move through the items; the centred item is selected and reported
 * when the finger lifts.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    /**
     * Rows shown on each side of the centre, so the height is split into 2*2+1 = 5 rows.
     */
    private static final int SHOWN = 2;

    private List<String> mData = new ArrayList<String>();
    private int mCurrent;
    private float mLastY, mOffset;
    private int mTextColor = 0x333333;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mListener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData = data;
        // Starts at the middle item: 5 or 4 items both select index 2, and an empty list leaves 0,
        // which draws nothing.
        mCurrent = data.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    public void setSelected(String text) {
        int index = mData.indexOf(text);
        if (index >= 0) {
            mCurrent = index;
            invalidate();
        }
    }

    public String getCurrValue() {
        return mData.isEmpty() ? null : mData.get(mCurrent);
    }

    /** The colour's alpha is ignored: items fade with their distance from the centre. */
    public void setmTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    private float itemHeight() {
        return getHeight() / (2f * SHOWN + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        // Draws one row more on each side than SHOWN, so rows sliding in from the edges appear
        // during a drag.
        for (int i = -SHOWN - 1; i <= SHOWN + 1; i++) {
            int index = mCurrent + i;
            if (index < 0 || index >= mData.size()) {
                continue;
            }
            float y = getHeight() / 2f + i * h + mOffset;
            // Example with height 500 and so rows of 100: the row at i = 1 with no offset has y
            // 350, which is 100 from the centre, so scale is 1 - 100/250 = 0.6, text size 58 and
            // alpha 177.
            float scale = Math.max(0f, 1f - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
            mPaint.setTextSize(h * (0.4f + 0.3f * scale));
            mPaint.setColor(mTextColor);
            mPaint.setAlpha((int) (60 + 195 * scale));
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(mData.get(index), getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Keeps an enclosing scroll container from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                float h = itemHeight();
                // Dragging down steps to earlier items: with rows of 100, an offset of 130 becomes
                // mCurrent - 1 and 30. At either end the clamp below holds the offset at half a
                // row.
                while (mOffset > h / 2 && mCurrent > 0) {
                    mCurrent--;
                    mOffset -= h;
                }
                while (mOffset < -h / 2 && mCurrent < mData.size() - 1) {
                    mCurrent++;
                    mOffset += h;
                }
                mOffset = Math.max(-h / 2, Math.min(h / 2, mOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                invalidate();
                if (mListener != null && !mData.isEmpty()) {
                    // A lift with no movement still reports the current item.
                    mListener.onSelect(mData.get(mCurrent));
                }
                break;
        }
        return true;
    }
}
