/*
 * Shows plain short-duration Android toasts; showToast builds and displays one in a single call
 * and keeps no state.
 */
package com.evtetix.lib.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 带温馨提示的Toast
     *
     * @param context
     * @param txt
     */
    public static final void showToast(Context context, String txt) {
        Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
    }
}
