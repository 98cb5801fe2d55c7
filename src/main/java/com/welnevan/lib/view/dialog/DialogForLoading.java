package com.welnevan.lib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evtetix.lib.R;

/**
 * Loading dialog with a message: the same layout, style and animation as
 * DialogUtils.createLoadingDialog, as a Dialog class.
 */
public class DialogForLoading extends Dialog {

    public DialogForLoading(Context context, String message) {
        // The style goes to the Dialog constructor so it applies before the layout is set.
        super(context, R.style.dialog_loading_progress);
        setContentView(R.layout.dialog_loading_layout);
        ((TextView) findViewById(R.id.tipTextView)).setText(message);
        // Started in the constructor, so the animation runs before show() is called.
        findViewById(R.id.img).startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_loading_animation));
    }
}
