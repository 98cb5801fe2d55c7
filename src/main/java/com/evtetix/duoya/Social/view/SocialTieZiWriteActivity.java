/*
 * Builds a new post from typed text plus one kind of attachment and hands it to
 * TieZiPresenterImpl. The intent's "from" extra decides the mode. A recording passed in from the
 * voice list fills the src fields and hides the picture button. Otherwise each picture picked
 * through the system chooser is copied into the cache folder, its path is added to the pictures
 * list, and a thumbnail is appended to the row. The title-bar send button passes everything, with
 * the board codes from the starting intent and the current city, to writeTieZi. Like the reply
 * screen, it takes loading, toast and close callbacks from the presenter.
 */
package com.evtetix.duoya.Social.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseViewUI;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.Social.presenter.TieZiPresenter;
import com.evtetix.duoya.Social.presenter.TieZiPresenterImpl;
import com.evtetix.duoya.comm.media.voiceplayer.Utils;
import com.evtetix.duoya.ui.activity.base.SocialBaseActivity;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.view.dialogs.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.welnevan.lib.map.location.LocationUtil;
import com.welnevan.lib.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 发帖: title and content, plus pictures from the system picker (FROM_LIST) or the recording
 * handed over by UserVoiceMainListActivity (FROM_VOICE_LIST). Closes with RESULT_OK once posted.
 */
public class SocialTieZiWriteActivity extends SocialBaseActivity implements BaseViewUI {

    /**
     * A value for the "from" extra. Only FROM_VOICE_LIST is checked here, so this value or no
     * value at all gives picture mode.
     */
    public static final String FROM_LIST = "FROM_LIST";
    public static final String FROM_VOICE_LIST = "FROM_VOICE_LIST";
    /**
     * Request code that matches the picker's answer in onActivityResult.
     */
    private static final int PICK_IMG = 1;

    @ViewInject(R.id.title_et)
    EditText title_et;
    @ViewInject(R.id.content_et)
    EditText content_et;
    @ViewInject(R.id.voice_tv)
    TextView voice_tv;
    @ViewInject(R.id.add_img_tv)
    TextView add_img_tv;
    @ViewInject(R.id.img_layout)
    LinearLayout img_layout;

    TieZiPresenter tieZiPresenter;
    Dialog loadingDialog;

    // "1" = pictures (sent as text when none were picked); a recording brings its own type.
    String srcType = "1", srcName, srcPath;
    /**
     * Length of the recording passed to Utils.showTime for the label. It is 0 when the extra is
     * absent.
     */
    long srcTime;
    /**
     * Absolute paths of the cached picture copies, in the order they were picked. The list is
     * handed to writeTieZi unchanged.
     */
    ArrayList<String> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_social_tiezi_write, R.mipmap.back_btn, R.mipmap.edit_ok);
        ViewUtils.inject(this);
        title_center_tv.setText("发帖");

        Intent intent = getIntent();
        if (FROM_VOICE_LIST.equals(intent.getStringExtra("from"))) {
            srcType = intent.getStringExtra("srcType");
            srcName = intent.getStringExtra("srcName");
            srcPath = intent.getStringExtra("srcPath");
            srcTime = intent.getLongExtra("srcTime", 0);
            voice_tv.setText(srcName + "  " + Utils.showTime(srcTime));
            voice_tv.setVisibility(View.VISIBLE);
            // Hiding the picture button keeps a voice post from also carrying pictures.
            add_img_tv.setVisibility(View.GONE);
        }
        tieZiPresenter = new TieZiPresenterImpl(this);
        loadingDialog = DialogUtils.createLoadingDialog(this, "正在提交...");
    }

    @OnClick(R.id.add_img_tv)
    public void addImage(View v) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and answers without a URI are ignored, leaving the
        // pictures list unchanged.
        if (requestCode != PICK_IMG || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picker hands back a content uri; its bytes are kept in a file for the multipart upload.
        File file = new File(getCacheDir(), "tiezi_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes both streams whether the copy succeeds or fails.
        try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // The copy runs in 8 KB chunks until read reports no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            // On a read or write failure the picture is not added and no thumbnail appears.
            showToastTip("图片读取失败");
            return;
        }
        pictures.add(file.getAbsolutePath());
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Thumbnails are fixed squares, and Picasso resizes and center-crops the file to that box,
        // so the full photo is never decoded into the row.
        int size = ScreenUtil.dip2px(this, 80);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = ScreenUtil.dip2px(this, 6);
        img_layout.addView(iv, lp);
        Picasso.with(this).load(file).resize(size, size).centerCrop().into(iv);
    }

    // 发送
    @Override
    public void titleRightEvent(View v) {
        Intent intent = getIntent();
        // The board codes come from the starting intent, and the city comes from LocationUtil's
        // last location entity. MainApplication.currUser must be set. In picture mode srcName and
        // srcPath stay null and srcTime stays 0.
        tieZiPresenter.writeTieZi(intent.getStringExtra("sccCode"), intent.getStringExtra("sctCode"),
                "" + MainApplication.currUser.getSuiImName(), MainApplication.currUserCode,
                title_et.getText().toString(), content_et.getText().toString(),
                LocationUtil.getLocationEntity(getApplicationContext()).getCity(),
                srcType, srcName, srcPath, srcTime, pictures);
    }

    @Override
    public void showLoadingDialog(boolean isShow) {
        if (isShow) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void updateView(RequestResult requestResult) {
    }

    @Override
    public void showToastTip(String msg) {
        HToastUtil.showShort(msg);
    }

    @Override
    public void closeView() {
        // RESULT_OK lets the caller that started this screen know the post went through.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released and the dialog dismissed so no dialog window stays attached to
        // the finished activity.
        tieZiPresenter.onDestroy();
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
