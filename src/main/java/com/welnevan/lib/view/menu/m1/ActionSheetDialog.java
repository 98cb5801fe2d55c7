/*
 * Builds an action sheet as a Dialog pinned to the bottom of the window: a white column that
 * collects the item rows, with a separate cancel row below it. builder() creates the dialog and
 * both views, so it has to run before setCancelable, setCanceledOnTouchOutside, addSheetItem or
 * show, which all use them. Every row is made by row() and dismisses the dialog when tapped; item
 * rows also pass their position to their listener.
 */
package com.welnevan.lib.view.menu.m1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom action sheet: a column of items and a cancel row. Build with builder(), add items, then
 * show(); tapping an item closes the sheet and reports its index.
 */
public class ActionSheetDialog {

    /**
     * Each constant carries an opaque ARGB text colour that addSheetItem passes to row().
     */
    public enum SheetItemColor {
        Blue(0xff037bff);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout items;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(items);
        // row() gives the view LinearLayout.LayoutParams, which the next line casts in order to
        // add an 8dp gap above the cancel row.
        TextView cancel = row("取消", Color.BLACK);
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = dp(8);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancel);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // Replacing the window background with a transparent one means only the white rows are
        // opaque, so the 8dp gap above the cancel row shows what lies behind the sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The index is the number of items already added, so items are numbered 0, 1, 2 in the
        // order of addSheetItem calls; the cancel row sits outside this column and never counts.
        final int which = items.getChildCount();
        TextView item = row(text, color.color);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet before reporting; listener is called without a null check, so
                // it must be given.
                dialog.dismiss();
                listener.onClick(which);
            }
        });
        items.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView row(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        tv.setPadding(0, dp(14), 0, dp(14));
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    private int dp(int dp) {
        // Converts dp to pixels and truncates: at density 2.75, 14dp gives 38.5 and so 38px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
