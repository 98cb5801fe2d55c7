/*
 * Builds a full-width, content-height popup whose content is a white vertical column of three text
 * rows made in code: two items that both go to the caller's listener and a row that dismisses the
 * popup.
 */
package com.welnevan.lib.view.popupwindows;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.duoya.R;

/**
 * Bottom menu with "分享" (R.id.btn_1) and "收藏" (R.id.btn_2), both handled by the given listener,
 * and a cancel row.
 */
public class PopupBottomWindow extends CommPopWindow {

    public PopupBottomWindow(Activity activity, View.OnClickListener itemsOnClick) {
        super(activity, new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fetches back the LinearLayout passed to super on the line above, since it cannot be kept
        // in a variable before super() returns.
        LinearLayout root = (LinearLayout) getContentView();
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Both item rows share one listener, which tells them apart by their view ids.
        root.addView(button(activity, R.id.btn_1, "分享", itemsOnClick));
        root.addView(button(activity, R.id.btn_2, "收藏", itemsOnClick));
        root.addView(button(activity, View.NO_ID, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
    }

    private static TextView button(Activity activity, int id, String text, View.OnClickListener listener) {
        TextView tv = new TextView(activity);
        // 14dp of vertical padding, truncated to whole pixels.
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        tv.setId(id);
        tv.setText(text);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad, 0, pad);
        tv.setOnClickListener(listener);
        return tv;
    }
}
