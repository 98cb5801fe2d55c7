/*
 * Builds four kinds of dialogs: a loading spinner, a two-button prompt, a one-button prompt, and a
 * loading dialog that can later show a result image. Each builder inflates a layout, fills in its
 * texts, and puts a LinearLayout from it into a Dialog styled dialog_loading_progress; the dialog
 * is returned unshown, so the caller must call show(). The loading-result dialog keeps its views
 * in static fields, so createLoadingAndResultTipDialog must run before
 * setLoadingAndResultTipDialogContent.
 */
package com.evtetix.lib.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.lib.R;

public class DialogUtils {

    /**
     * Spinner plus message; no listener, the caller dismisses it.
     */
    public static Dialog createLoadingDialog(Activity thisActivity, String msg) {

        LayoutInflater inflater = LayoutInflater.from(thisActivity);
        View v = inflater.inflate(R.layout.dialog_loading_layout, null);
        // The dialog's content is this dialog_view layout.
        LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.dialog_view);

        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                thisActivity, R.anim.dialog_loading_animation);
        // The animation is started here, before the dialog is shown.
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        tipTextView.setText(msg);

        Dialog loadingDialog = new Dialog(thisActivity,
                R.style.dialog_loading_progress);
        // Cancelable, so the back key can dismiss the loading dialog.
        loadingDialog.setCancelable(true);

        // The content fills the dialog window in both directions.
        loadingDialog.setContentView(layout1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;
    }

    /**
     * 两个按钮的提示框(有标题、又内容)
     *
     * @param thisActivity
     * @param titleStr
     * @param contentStr
     * @return
     */
    public static Dialog create2Btn_tip_txt_Dialog(Activity thisActivity, String titleStr, String contentStr, final DialogEventListener listener) {

        // Two-button prompt: each button reports to the listener and then closes the dialog.
        LayoutInflater inflater = LayoutInflater.from(thisActivity);
        View v = inflater.inflate(R.layout.dialog_2btn_layout, null);
        LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.rootView);

        TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);

        TextView dialog_btn_cancel = (TextView) v.findViewById(R.id.dialog_btn_cancel);
        TextView dialog_btn_ok = (TextView) v.findViewById(R.id.dialog_btn_ok);

        tv_dialog_title.setText(titleStr);
        tv_dialog_content.setText(contentStr);

        final Dialog loadingDialog = new Dialog(thisActivity,
                R.style.dialog_loading_progress);
        // Not cancelable, so the back key does nothing and only the two buttons close the dialog.
        loadingDialog.setCancelable(false);

        loadingDialog.setContentView(layout1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener must not be null; it receives the clicked button View and runs
                // before the dismiss, while the dialog is still showing.
                listener.isCancelBtn(v);

                loadingDialog.dismiss();
            }
        });

        dialog_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same order as the cancel button: notify first, then dismiss.
                listener.isOkBtn(v);

                loadingDialog.dismiss();
            }
        });

        return loadingDialog;
    }

    /**
     * 一个按钮的提示框(有标题、有内容)
     *
     * @param thisActivity
     * @param contentStr
     * @return
     */
    public static Dialog create1Btn_tip_txt_Dialog(Activity thisActivity, String titleStr, String contentStr, final DialogEventListener listener) {

        // One-button prompt: only isOkBtn is ever called from it, never isCancelBtn.
        LayoutInflater inflater = LayoutInflater.from(thisActivity);
        View v = inflater.inflate(R.layout.dialog_1btn_layout, null);

        LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.rootView);

        TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);

        TextView dialog_btn_ok = (TextView) v.findViewById(R.id.dialog_btn_ok);

        tv_dialog_title.setText(titleStr);
        tv_dialog_content.setText(contentStr);

        final Dialog loadingDialog = new Dialog(thisActivity,
                R.style.dialog_loading_progress);
        // Not cancelable, so the OK button is the only way to close it.
        loadingDialog.setCancelable(false);

        loadingDialog.setContentView(layout1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        dialog_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener must not be null; it is called before the dialog is dismissed.
                listener.isOkBtn(v);

                loadingDialog.dismiss();
            }
        });

        return loadingDialog;
    }


    /**
     * In every call from this class, the result argument is the clicked button View.
     */
    public interface DialogEventListener {
        public void isOkBtn(Object result);

        public void isCancelBtn(Object result);
    }


    /**
     * These fields hold the views of the most recently created loading-result dialog and keep them
     * referenced until the next call replaces them.
     */
    static Dialog createLoadingAndResultTipDia;
    static LinearLayout loading_dialog_view;
    static ImageView loading_dialog_result;

    /**
     * Like createLoadingDialog, but it saves the spinner area and the result image in static
     * fields so the content can be switched later.
     */
    public static Dialog createLoadingAndResultTipDialog(Activity thisActivity, String msg) {

        LayoutInflater inflater = LayoutInflater.from(thisActivity);
        View v = inflater.inflate(R.layout.dialog_loading_result_tip_layout, null);
        LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.dialog_view);

        // Saved so setLoadingAndResultTipDialogContent can hide the spinner area.
        loading_dialog_view = (LinearLayout) v.findViewById(R.id.loading_dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

        loading_dialog_result = (ImageView) v.findViewById(R.id.loading_dialog_result);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                thisActivity, R.anim.dialog_loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        tipTextView.setText(msg);

        createLoadingAndResultTipDia = new Dialog(thisActivity, R.style.dialog_loading_progress);
        createLoadingAndResultTipDia.setCancelable(true);

        createLoadingAndResultTipDia.setContentView(layout1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        return createLoadingAndResultTipDia;
    }

    /**
     * Needs a prior createLoadingAndResultTipDialog, or the fields are null and this throws
     * NullPointerException. GONE removes the spinner area from the layout, and the result image
     * then shows imgId. The dialog itself is not dismissed here.
     */
    public static void setLoadingAndResultTipDialogContent(int imgId) {

        loading_dialog_view.setVisibility(View.GONE);
        loading_dialog_result.setVisibility(View.VISIBLE);
        loading_dialog_result.setImageResource(imgId);

    }
}
