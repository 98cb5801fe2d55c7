/*
 * Shows short toasts, either with a passed Context or with one stored by init. init must run
 * before either showShort overload, because both use the stored static context; showToast does not
 * depend on it.
 */
package com.welnevan.lib.util;

import android.content.Context;
import android.widget.Toast;

import com.evtetix.lib.util.HStringUtil;

public class ToastUtil {
    /**
     * Holds whatever Context init received until init is called again.
     */
    static Context mContext;

    public static final void init(Context context) {
        mContext = context;
    }

    public static final void showToast(Context context, String txt) {
        // The toast is shown only when HStringUtil.isNullOrNothing returns false for txt.
        if (!HStringUtil.isNullOrNothing(txt)) {
            Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
        }
    }

    public static final void showShort(String txt) {
        if (!HStringUtil.isNullOrNothing(txt)) {
            Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
        }
    }

    public static final void showShort(int id) {
        // Resolves a string resource id through the stored context, with no empty check.
        Toast.makeText(mContext, mContext.getResources().getString(id), Toast.LENGTH_SHORT).show();
    }


}
