/*
 * Collects the reply text and hands it to TieZiPresenterImpl, which reports back through the
 * BaseViewUI callbacks implemented here. The extras read in onCreate decide what the header shows
 * and which codes the title-bar send button passes on. The presenter drives the loading dialog and
 * toasts, and closeView ends the screen with RESULT_OK.
 */
package com.evtetix.duoya.Social.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseViewUI;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.Social.presenter.TieZiPresenter;
import com.evtetix.duoya.Social.presenter.TieZiPresenterImpl;
import com.evtetix.duoya.entity.SysSubjectReply;
import com.evtetix.duoya.ui.activity.base.SocialBaseActivity;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.view.dialogs.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 回帖: a text reply to the post (isFirstItem) or to one floor (hostReplayEntity).
 * SocialTopicDetailActivity reloads its list when it resumes.
 */
public class SocialTieZiReplayActivity extends SocialBaseActivity implements BaseViewUI {

    @ViewInject(R.id.host_tv)
    TextView host_tv;
    @ViewInject(R.id.content_et)
    EditText content_et;

    TieZiPresenter tieZiPresenter;
    Dialog loadingDialog;

    SysSubjectReply hostReplayEntity;
    String scsCode, scsUserCode;
    boolean isFirstItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_social_tiezi_replay, R.mipmap.back_btn, R.mipmap.edit_ok);
        ViewUtils.inject(this);
        title_center_tv.setText("回复");

        Bundle bundle = getIntent().getExtras();
        // titleRightEvent reads this entity's codes whether or not isFirstItem is set, so the
        // caller must pass it in both cases.
        hostReplayEntity = (SysSubjectReply) bundle.getSerializable("hostReplayEntity");
        scsCode = bundle.getString("scsCode");
        scsUserCode = bundle.getString("scsUserCode");
        isFirstItem = bundle.getBoolean("isFirstItem");
        // A reply to the post shows the post title. A reply to a floor shows that floor's author
        // and text.
        host_tv.setText(isFirstItem ? bundle.getString("scsTitle")
                : "回复 " + hostReplayEntity.getSsrUserName() + "：" + hostReplayEntity.getSsrContent());

        tieZiPresenter = new TieZiPresenterImpl(this);
        // The dialog is created once here and only shown or dismissed afterwards.
        loadingDialog = DialogUtils.createLoadingDialog(this, "正在提交...");
    }

    // 发送
    @Override
    public void titleRightEvent(View v) {
        // Sends the floor's topic and reply codes, the post code and its owner's code, the current
        // user's IM name and code, and the typed text. MainApplication.currUser must already be
        // set. The remaining arguments are fixed values for a text reply.
        tieZiPresenter.replyTieZi(hostReplayEntity.getSsrsSctCode(), hostReplayEntity.getSsrCode(), isFirstItem, scsCode,
                "" + MainApplication.currUser.getSuiImName(), MainApplication.currUserCode,
                content_et.getText().toString(), scsUserCode, "0", null, null, 0, null);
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
        // RESULT_OK tells a caller that started this screen for a result that the reply went
        // through.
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
