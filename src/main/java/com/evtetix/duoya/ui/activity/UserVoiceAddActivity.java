/*
 * Records a voice take to an MP3 file, lets the user play it back, and then either discards it or
 * saves it under a chosen name with a database record before finishing with a result. The field
 * recodeStatus drives the main button as a small state machine: 0 starts recording, 1 stops and
 * converts, 2 opens the naming dialog, and any other value falls back to 0. Recording and playback
 * each start a background thread that updates tv_time once a second through runOnUiThread while
 * its condition holds. The title's right button and the dialog's delete button return everything
 * to state 0 through initAll, and onDestroy closes the recorder and releases the player.
 */
package com.evtetix.duoya.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.constants.PConstant;
import com.evtetix.duoya.comm.media.voiceplayer.Utils;
import com.evtetix.duoya.entity.VoiceRecordEntity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.util.LogUtil;
import com.evtetix.lib.view.dialogs.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.refresh.PullToRefreshListView;
import com.welnevan.lib.voice.recordMp3.AudioRecorder2Mp3Util;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class UserVoiceAddActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.listView)
    private PullToRefreshListView mPullListView;
    @ViewInject(R.id.iv_voice_add_status)
    ImageView iv_voice_add_status;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.iv_voice_play)
    ImageView iv_voice_play;
    /**
     * Recording state: 0 idle, 1 recording, 2 stopped with a converted file awaiting save. The
     * timer thread reads it to know when to stop counting.
     */
    int recodeStatus = 0;

    /**
     * Created lazily in startRecorder and set back to null after conversion or on destroy, so each
     * take gets a fresh recorder.
     */
    AudioRecorder2Mp3Util recordUtil = null;
    private String dirPath;// 目录
    /**
     * Full path of the converted MP3. It is set on the first startRecorder and used both as the
     * player's data source and as the file renamed on save.
     */
    private String allPath;
    private MediaPlayer myPlayer;
    /**
     * Thread that refreshes the playback time; a play click checks whether it is still alive to
     * decide whether to pause instead.
     */
    private Thread updateProgressThread;
    /**
     * File for the converted take at allPath; it is deleted on discard or reset and renamed on
     * save.
     */
    private File voiceFileObj;
    Dialog loadingDialog;
    /**
     * False until the first recording starts; afterwards startRecorder calls cleanFile before each
     * new take.
     */
    private boolean canClean = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_user_voice_add, R.mipmap.back_btn, R.mipmap.voice_add_reset);
        ViewUtils.inject(this);
        title_center_tv.setText("录音");
        title_left_iv.setVisibility(View.VISIBLE);
        tv_time.setText(Utils.showTime(0L));
        // Built once here and shown in stopRecorder while the file is converted.
        loadingDialog = DialogUtils.createLoadingDialog(this, "正在获取音频文件");
        initComm();
    }

    @Override
    public void initComm() {

        // Recording needs mounted external storage; otherwise a toast is shown and the activity
        // closes.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 获取SDCard的根目录

            try {
                // The record directory sits under the storage root and mkdirs creates it if
                // missing; any failure is only printed.
                dirPath = Environment.getExternalStorageDirectory()
                        .getCanonicalPath().toString() + "/" + PConstant.MEDIA_VOICE_RECORD_DIR;
                new File(dirPath).mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new player is made on every call, including each reset through initAll.
            myPlayer = new MediaPlayer();

            // When playback ends the clock returns to zero and the play icon to its idle image;
            // since isPlaying is now false, the progress thread's loop also ends.
            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (mp != null) {
                            mp.stop();
                        }

                        tv_time.setText(Utils.showTime(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    iv_voice_play.setImageResource(R.mipmap.voice_add_play_playing);
                }
            });

            initRecorder();
        } else {
            LogUtil.CToastUtil.showShort("SDCard不可用...");
            finish();
        }
    }

    private void initRecorder() {
    }

    @Override
    @OnClick({R.id.iv_voice_add_status, R.id.iv_voice_play})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_voice_add_status:
                if (recodeStatus == 0) {// 开始录音
                    startRecorder();

                } else if (recodeStatus == 1) {
                    stopRecorder();

                } else if (recodeStatus == 2) {
                    showSaveDialog();

                } else {
                    // Any unexpected state falls back to idle and shows a failure toast.
                    recodeStatus = 0;
                    LogUtil.CToastUtil.showShort("录音失败，请稍后重试");
                }

                break;

            case R.id.iv_voice_play:

                try {
                    // The player is reset and prepared again from allPath on every start, so a
                    // resumed take plays from its beginning.
                    if (!myPlayer.isPlaying()) {
                        iv_voice_play.setImageResource(R.mipmap.voice_add_play_pause);

                        myPlayer.reset();

                        myPlayer.setDataSource(allPath);

                        myPlayer.prepare();

                        myPlayer.start();

                        // If the progress thread from an earlier start is still alive, the click
                        // acts as a pause: the player just started is paused and the thread
                        // reference is dropped.
                        if (updateProgressThread != null && updateProgressThread.isAlive()) {
                            iv_voice_play.setImageResource(R.mipmap.voice_add_play_playing);
                            myPlayer.pause();
                            updateProgressThread = null;
                            return;
                        }

                        // Polls once a second while the player is playing and posts the current
                        // position to tv_time on the UI thread. The loop ends when playback stops
                        // or pauses, or when the player is released and set to null.
                        updateProgressThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (myPlayer != null && myPlayer.isPlaying()) {
                                    try {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (myPlayer != null) {
                                                    tv_time.setText(Utils.showTime(myPlayer.getCurrentPosition()));
                                                }
                                            }
                                        });

                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        updateProgressThread.start();

                    } else {
                        iv_voice_play.setImageResource(R.mipmap.voice_add_play_playing);
                        myPlayer.pause();
                    }

                } catch (Exception e) {
                    // Any failure in reset, setDataSource, prepare or start is printed and shown
                    // as a toast.
                    e.printStackTrace();
                    LogUtil.CToastUtil.showShort("播放失败，请录完后重试...");
                }
                break;
        }
    }

    // 开始录音
    private void startRecorder() {
        // The state switches to 1 before the timer starts, so the timer's loop runs.
        recodeStatus = 1;
        iv_voice_add_status.setImageResource(R.mipmap.voice_add_stop);
        // The recorder writes raw data to a .raw file and converts it into the fixed-name MP3 at
        // allPath, so every take overwrites the same file until it is renamed on save.
        if (recordUtil == null) {
            allPath = dirPath + "/test_audio_recorder_for_mp3.mp3";
            recordUtil = new AudioRecorder2Mp3Util(null, dirPath + "/test_audio_recorder_for_mp3.raw", allPath);
        }

        // From the second take on, cleanFile(1) is called on the recorder before recording again.
        if (canClean) {
            recordUtil.cleanFile(1);
        }
        recordUtil.startRecording();
        canClean = true;
        startTimer();
    }

    /**
     * Elapsed recording time in milliseconds, counted in one-second steps by the timer. It is
     * stored as the record's play time and returned in the result, and only initAll resets it.
     */
    long voiceLong = 0L;

    /**
     * Adds 1000 ms each second while recodeStatus stays 1. The sleep comes before the add, so a
     * tick already sleeping when recording stops still counts: stopping 3.5 s in leaves voiceLong
     * at 4000.
     */
    private void startTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (recodeStatus == 1) {
                    SystemClock.sleep(1000);

                    voiceLong += 1000L;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_time.setText(Utils.showTime(voiceLong));
                        }
                    });

                }
            }
        }).start();
    }

    private void stopRecorder() {
        // Stopping shows the reset and play buttons and turns the main button into a save button;
        // state 2 makes its next click open the save dialog.
        title_right_iv.setVisibility(View.VISIBLE);
        iv_voice_play.setVisibility(View.VISIBLE);
        iv_voice_add_status.setImageResource(R.mipmap.voice_add_save);
        recodeStatus = 2;

        // The conversion runs on a background thread and the rest on the UI thread after it; the
        // dialog can't be closed meanwhile, so the take is not played or saved before its file is
        // ready.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A conversion failure is only printed; the UI step below runs either way.
                    recordUtil.stopRecordingAndConvertFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingDialog.dismiss();
                            HToastUtil.showShort("获取音频文件成功");
                            // The recorder's intermediate file is cleaned and the recorder closed
                            // and nulled, so the next startRecorder builds a new one.
                            recordUtil.cleanFile(1);
                            recordUtil.close();
                            recordUtil = null;

                            // createNewFile leaves an existing MP3 untouched and only creates an
                            // empty file when none exists at allPath.
                            voiceFileObj = new File(allPath);
                            voiceFileObj.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();


    }

    /**
     * Builds a dialog that asks for a name. Delete discards the take and resets the screen, while
     * Save renames the MP3, stores a database record and finishes with a result.
     */
    private void showSaveDialog() {
        final Dialog saveDialog = new Dialog(this, R.style.dialog_loading_progress);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_1et_2btn_layout, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.rootView);

        TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
        final EditText tv_dialog_content = (EditText) v.findViewById(R.id.tv_dialog_content);
        TextView dialog_btn_cancel = (TextView) v.findViewById(R.id.dialog_btn_cancel);
        TextView dialog_btn_ok = (TextView) v.findViewById(R.id.dialog_btn_ok);

        tv_dialog_title.setText("请为该录音取个名字吧");
        tv_dialog_content.setHint("名字为1-10个字符");

        dialog_btn_cancel.setText("删除");
        dialog_btn_ok.setText("保存");
        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions here, such as voiceFileObj still being null, are swallowed and the
                // dialog is closed anyway.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_time.setText(Utils.showTime(0));
                            initAll();
                        }
                    });

                    voiceFileObj.delete();
                } catch (Exception e) {
                }
                saveDialog.cancel();
            }
        });
        dialog_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name must be non-empty and pass isBetweenAtoB(name, 1, 10); .mp3 is then
                // appended and the file goes in dirPath.
                String name = tv_dialog_content.getText().toString();
                if (CommStringUtil.isNullOrNothing(name)) {
                    LogUtil.CToastUtil.showShort("请输入文件名");
                    return;
                }

                if (!CommStringUtil.isBetweenAtoB(name, 1, 10)) {
                    LogUtil.CToastUtil.showShort("名字为1-10个字符");
                    return;

                }

                String currFileName = name + ".mp3";
                String currFilePath = dirPath + "/" + currFileName;

                // 更改文件名称
                try {
                    File saveVoiceFileObj = new File(currFilePath);
                    // createNewFile returns false for a name that already exists, which rejects
                    // duplicates; on success an empty file exists at that path before the rename.
                    if (!saveVoiceFileObj.createNewFile()) {
                        LogUtil.CToastUtil.showShort("该名字已存在，请换一个名字");
                        return;
                    }

                    boolean ok = voiceFileObj.renameTo(saveVoiceFileObj);
                    if (!ok) {
                        LogUtil.CToastUtil.showShort("保存失败,请稍后重试");
                        return;
                    }
                    // 删除原文件
                    voiceFileObj.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.CToastUtil.showShort("保存失败,请稍后重试");
                    return;
                }

                // 保存到数据库
                if (MainApplication.currUser == null || StringUtil.isNullOrNothing(MainApplication.currUser.getSuiCode()) || StringUtil.isNullOrNothing(MainApplication.currUser.getSuiUsername())) {
                    LogUtil.CToastUtil.showShort("登录超时，请重新登录后重试");
                    voiceFileObj.delete();
                    return;
                }

                // The record holds the owner, the current time, the counted length in ms, the new
                // path and name, the user's head image as cover if one is set, and an empty
                // description.
                VoiceRecordEntity entity = new VoiceRecordEntity();
                entity.setUserCode(MainApplication.currUser.getSuiCode());
                entity.setUsername(MainApplication.currUser.getSuiUsername());
                entity.setRecordAddTime(new Date());
                entity.setRecordPlayTime(voiceLong);
                entity.setRecordFilePath(currFilePath);
                entity.setRecordFileName(currFileName);

                String headerUrl = MainApplication.currUser.getSuiHead();
                if (!HStringUtil.isNullOrNothing(headerUrl)) {
                    entity.setRecordCoverImage(headerUrl);
                }

                entity.setRecordDescription("");

                try {
                    // Only after the database save succeeds is the dialog closed and the name,
                    // path and length returned to the caller with result code 0. On DbException
                    // the dialog stays open and a toast is shown.
                    MainApplication.dbUtils.save(entity);

                    // 关闭对话框
                    saveDialog.cancel();

                    Intent CurrIntent = new Intent();
                    CurrIntent.putExtra("name", currFileName);
                    CurrIntent.putExtra("src", currFilePath);
                    CurrIntent.putExtra("time", voiceLong);
                    setResult(0, CurrIntent);

                    finish();
                } catch (DbException e) {
                    e.printStackTrace();
                    LogUtil.CToastUtil.showShort("保存失败,请稍后重试");
                }

            }
        });

        saveDialog.setCancelable(true);
        // The dialog shows the inflated rootView layout sized to match its parent.
        saveDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        saveDialog.show();
    }

    @Override
    public void titleRightEvent(View v) {
        initAll();
    }

    /**
     * Returns to idle: the time goes to zero, the state to 0, the reset and play buttons are
     * hidden, the icons are restored and the current take's file is deleted; initComm then builds
     * a new player.
     */
    private void initAll() {
        voiceLong = 0L;
        tv_time.setText(Utils.showTime(voiceLong));

        recodeStatus = 0;
        title_right_iv.setVisibility(View.INVISIBLE);
        iv_voice_play.setVisibility(View.INVISIBLE);
        iv_voice_add_status.setImageResource(R.mipmap.voice_add_start);
        iv_voice_play.setImageResource(R.mipmap.voice_add_play_playing);

        if (voiceFileObj != null) {
            voiceFileObj.delete();
        }

        initComm();
    }

    @Override
    protected void onDestroy() {
        // Resources are freed before the base class teardown.
        retAll();
        super.onDestroy();
    }

    private void retAll() {
        // Setting state 0 first lets a running timer thread leave its loop.
        recodeStatus = 0;
        try {
            if (recordUtil != null) {
                recordUtil.close();
                recordUtil = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Player errors during release are swallowed. Setting myPlayer to null stops the
            // progress loop and its UI updates from touching it.
            if (myPlayer.isPlaying()) {
                myPlayer.stop();
            }
            myPlayer.release();
            myPlayer = null;
        } catch (Exception e) {

        }
    }

}
