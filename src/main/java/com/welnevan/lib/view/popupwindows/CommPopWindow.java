package com.welnevan.lib.view.popupwindows;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Focusable popup of a fixed size around the given content; a tap outside closes it.
 */
public class CommPopWindow extends PopupWindow {

    /**
     * activity is not used here; focusable is true.
     */
    public CommPopWindow(Activity activity, View contentView, int width, int height) {
        super(contentView, width, height, true);
        // A background lets a tap outside dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
