/*
 * Shows the story currently held in the shared static PlayingInfo state and forwards the user's
 * playback actions to the voice service binder obtained from MainActivity. onCreate injects the
 * views, registers the static instance and wires the seek bar. onResume and every track change
 * call setStoryUiInfo, which fills in the title, author, cover and a blurred background, then
 * refreshes the progress bar and the play-mode icon. Each click passes through commOperation
 * (navigation, mode, popups) and then playOperation (previous, pause or play, next); these change
 * CURRENT_PLAY_INDEX and mp3Info before sending a doControl code to the service. The public fresh
 * methods redraw the progress and buffer bars from PlayingInfo.
 */
package com.evtetix.duoya.player.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.comm.media.voiceplayer.Preferences;
import com.evtetix.duoya.comm.media.voiceplayer.Utils;
import com.evtetix.duoya.comm.view.popupwin.VoicePlayLightControlPopupWindow;
import com.evtetix.duoya.music_story.v.StoryMainActivity;
import com.evtetix.duoya.ui.activity.StoryDownloadListActivity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommBitmapUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.util.LogUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.BitmapUtil;
import com.welnevan.lib.util.ScreenUtil;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.imageview.SelectableRoundedImageView;
import com.welnevan.lib.view.popupwindows.CommPopWindow;

public class VoicePlayerMainActivity extends BaseActivity implements PlayerView, View.OnClickListener {
    /**
     * Static handle to the live screen, set in onCreate. onDestroy clears it only while it still
     * points at this object, so an instance created later is not wiped by an older one being
     * destroyed.
     */
    public static VoicePlayerMainActivity instance;
    @ViewInject(R.id.player_play_mode)
    ImageView player_play_mode;
    @ViewInject(R.id.player_light_layout)
    LinearLayout player_light_layout;
    @ViewInject(R.id.player_play_more)
    ImageView player_play_more;

    @ViewInject(R.id.player_operation_layout)
    LinearLayout player_operation_layout;
    @ViewInject(R.id.operation_list)
    LinearLayout operation_list;
    /**
     * Remembers whether the operation panel is open. The operation_list click toggles it, and
     * setStoryUiInfo reapplies it on every refresh.
     */
    boolean isShowOperation = false;

    @ViewInject(R.id.player_download_layout)
    LinearLayout player_download_layout;
    @ViewInject(R.id.player_history_layout)
    LinearLayout player_history_layout;
    @ViewInject(R.id.player_search_layout)
    LinearLayout player_search_layout;

    // =============底部播放控件====================
    @ViewInject(R.id.list_music_btn_playAndPause)
    ImageView list_music_btn_playAndPause;
    @ViewInject(R.id.list_music_btn_playPre)
    ImageView list_music_btn_playPre;
    @ViewInject(R.id.list_music_btn_playNext)
    ImageView list_music_btn_playNext;
    @ViewInject(R.id.list_music_seekBar)
    SeekBar list_music_seekBar;
    @ViewInject(R.id.player_layout)
    RelativeLayout player_layout;
    @ViewInject(R.id.list_music_txt_totalTime)
    TextView list_music_txt_totalTime;
    @ViewInject(R.id.list_music_txt_currTime)
    TextView list_music_txt_currTime;
    /**
     * Progress on a 0–100 scale: setPlayProgressInfo derives it as position * 100 / total, and the
     * seek handler turns it back into a position with * total / 100.
     */
    int seekBarProgress = 0;
    BitmapUtils bitmapUtils = null;
    @ViewInject(R.id.song_title)
    TextView song_title;
    @ViewInject(R.id.song_aritst)
    TextView song_aritst;
    @ViewInject(R.id.song_img)
    SelectableRoundedImageView song_img;
    @ViewInject(R.id.player_layout_bg)
    ImageView player_layout_bg;

    private boolean isPlaying;
    /**
     * True between the start and the stop of a touch on the seek bar, so that periodic progress
     * refreshes do not overwrite the value being dragged.
     */
    boolean isSeekBarTracking = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_player_main);
        ViewUtils.inject(this);
        instance = this;

        initComm();
    }

    @Override
    public void initComm() {
        // 播放进度条
        list_music_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                isSeekBarTracking = false;
                // A seek is sent only when the binder exists and playback has already moved past
                // position 0. The new position is computed before the division to keep integer
                // precision; for example, progress 40 and TOTAL_TIME 300000 give 120000, which is
                // stored in PlayingInfo and sent with code 5.
                if (MainActivity.getVoiceServiceBinder() != null && PlayingInfo.CURRENT_PLAY_POSITION > 0) {
                    PlayingInfo.CURRENT_PLAY_POSITION = (seekBarProgress * PlayingInfo.TOTAL_TIME) / 100;
                    MainActivity.getVoiceServiceBinder().doControl(5, PlayingInfo.CURRENT_PLAY_POSITION);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                isSeekBarTracking = true;
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // Only user-driven changes are stored, so setProgress calls made by
                // setPlayProgressInfo do not feed back into seekBarProgress.
                if (arg2) {
                    seekBarProgress = arg1;
                }
            }
        });

        initBitmapUtils();

        try {
            // A "from" extra of exactly "SLEEP" hides the light control; any other value, or no
            // extra at all, shows it. Any exception here is ignored and the layout's default
            // visibility is kept.
            String from = getIntent().getStringExtra("from");
            if ("SLEEP".equals(from)) {
                player_light_layout.setVisibility(View.GONE);
            } else {
                player_light_layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The same bundled image serves as both the loading placeholder and the failure placeholder.
     * setStoryUiInfo calls this again if bitmapUtils is still null.
     */
    private void initBitmapUtils() {
        bitmapUtils = new BitmapUtils(getApplicationContext());
        bitmapUtils.configDefaultLoadingImage(R.mipmap.paly_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.paly_bg);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen is refreshed only when a non-empty play list exists; otherwise the views keep
        // whatever they last showed.
        if (PlayingInfo.myMusicList != null && PlayingInfo.myMusicList.size() > 0) {
            setStoryUiInfo();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 播放进度
     */
    private void setPlayProgressInfo() {
        // The icon follows the service's own playing state; without a binder it always shows the
        // not-playing icon.
        if (MainActivity.getVoiceServiceBinder() != null && MainActivity.getVoiceServiceBinder().isPlaying()) {
            list_music_btn_playAndPause.setImageResource(R.mipmap.player_playing);
        } else {
            list_music_btn_playAndPause.setImageResource(R.mipmap.player_playing_un);
        }

        if (isSeekBarTracking) {
            // While the user drags, the dragged value in seekBarProgress is kept.
        } else if (PlayingInfo.TOTAL_TIME > 0) {
            // A TOTAL_TIME of 0 or less is caught by this branch condition, so it never reaches
            // the division. Example: position 45000 of total 180000 gives 45000 * 100 / 180000 =
            // 25.
            seekBarProgress = PlayingInfo.CURRENT_PLAY_POSITION * 100
                    / PlayingInfo.TOTAL_TIME;
        } else {
            seekBarProgress = 0;
        }
        /**
         * 当前播放进度和总进度
         */
        list_music_seekBar.setProgress(seekBarProgress);
        list_music_txt_currTime.setText(Utils
                .showTime(PlayingInfo.CURRENT_PLAY_POSITION));
        list_music_txt_totalTime.setText(Utils.showTime(PlayingInfo.TOTAL_TIME));
    }

    @SuppressLint("NewApi")
    public void setStoryUiInfo() {
        // Reapplies the remembered panel visibility, because this method also runs from onResume.
        if (isShowOperation) {
            player_operation_layout.setVisibility(View.VISIBLE);
        } else {
            player_operation_layout.setVisibility(View.GONE);
        }

        if (PlayingInfo.myMusicList != null && PlayingInfo.myMusicList.size() > 0) {

            // With no selected track, the first list entry is shown. CURRENT_PLAY_INDEX is left
            // untouched.
            if (PlayingInfo.mp3Info == null) {
                PlayingInfo.mp3Info = PlayingInfo.myMusicList.get(0);
            }

            // Missing names and authors fall back to fixed default labels.
            if (!StringUtil.isNullOrNothing(PlayingInfo.mp3Info.getSsiName())) {
                song_title.setText(PlayingInfo.mp3Info.getSsiName());
            } else {
                song_title.setText("朵鸭故事");
            }

            if (!StringUtil.isNullOrNothing(PlayingInfo.mp3Info.getSsiUser())) {
                song_aritst.setText(PlayingInfo.mp3Info.getSsiUser());
            } else {
                song_aritst.setText("朵鸭");
            }

            // 加载图片
            if (!StringUtil.isNullOrNothing(PlayingInfo.mp3Info.getSsiIcon())) {
                if (bitmapUtils == null) {
                    initBitmapUtils();
                }
                // The cover URL is loaded with player_layout_bg as the target view. Both callbacks
                // then set song_img and the blurred background of player_layout. The extra thread
                // in each callback only posts back to the UI thread, so the scaling and blurring
                // still run on the UI thread.
                bitmapUtils.display(player_layout_bg, PlayingInfo.mp3Info.getSsiIcon(), new BitmapLoadCallBack<ImageView>() {

                    @Override
                    public void onLoadCompleted(ImageView arg0, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VoicePlayerMainActivity.this.runOnUiThread(new Runnable() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void run() {
                                        Bitmap bm = CommBitmapUtil.getScaledBitmapByHttpBitmap(bitmap);
                                        // The scaled bitmap is passed through Bitmap.createBitmap
                                        // and then blurred with a radius argument of 90. The
                                        // blurred result becomes the page background, while
                                        // song_img below gets the unblurred downloaded bitmap.
                                        Bitmap bmp = CommBitmapUtil.doBlur(Bitmap.createBitmap(bm), 90, false);
                                        song_img.setImageBitmap(bitmap);
                                        player_layout.setBackground(new BitmapDrawable(getResources(), bmp));
                                    }
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VoicePlayerMainActivity.this.runOnUiThread(new Runnable() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void run() {
                                        // When the cover fails to load, the bundled
                                        // voice_player_bg image is used for both the cover and the
                                        // blurred background.
                                        Bitmap bm = CommBitmapUtil.getBitmapFromResId(getResources(), R.drawable.voice_player_bg);
                                        bm = CommBitmapUtil.getScaledBitmapByHttpBitmap(bm);
                                        Bitmap bmp = CommBitmapUtil.doBlur(Bitmap.createBitmap(bm), 90, false);

                                        song_img.setImageBitmap(bm);
                                        player_layout.setBackground(new BitmapDrawable(getResources(), bmp));
                                    }
                                });
                            }
                        }).start();
                    }
                });
            } else {
                // With no icon URL, decoding, scaling and blurring of the bundled image run on
                // this worker thread, and only the view assignments are posted to the UI thread.
                // Any exception is swallowed, leaving the previous images in place.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap;
                            bitmap = BitmapUtil.getBitmapFromResId(getResources(), R.drawable.voice_player_bg);

                            Bitmap bm = CommBitmapUtil.getScaledBitmapByHttpBitmap(bitmap);
                            Bitmap bmp = CommBitmapUtil.doBlur(Bitmap.createBitmap(bm), 90, false);

                            VoicePlayerMainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    song_img.setImageBitmap(bitmap);
                                    player_layout.setBackground(new BitmapDrawable(getResources(), bmp));
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        }

        // These two calls run even when the list is empty, so the progress bar and mode icon
        // always match PlayingInfo and the stored preference.
        setPlayProgressInfo();
        // Passing false reads the stored mode and copies it into PlayingInfo.CURRENT_PLAY_MODE
        // without cycling it or showing a toast.
        playModeShow(false);
    }

    @OnClick({R.id.list_music_btn_playPre, R.id.list_music_btn_playAndPause,
            R.id.list_music_btn_playNext, R.id.operation_list, R.id.player_download_layout,
            R.id.player_history_layout, R.id.player_search_layout, R.id.player_play_mode,
            R.id.player_light_layout, R.id.player_play_more})
    @Override
    public void onClick(View v) {
        // Every click goes to both handlers. Their view ids do not overlap, so each click is acted
        // on by exactly one of them.
        commOperation(v);
        playOperation(v);
    }

    private void playOperation(View v) {
        // Playback buttons do nothing without a service binder or a current track.
        if (MainActivity.getVoiceServiceBinder() != null && PlayingInfo.mp3Info != null) {
            switch (v.getId()) {
                case R.id.list_music_btn_playPre:// 上一曲
                    previous();
                    break;
                case R.id.list_music_btn_playAndPause:// 播放暂停
                    // The toggle follows the service's actual state. If it is playing, the icon
                    // switches and code 1 is sent with an empty string; otherwise code 0 is sent
                    // with the track's file URL. setStoryUiInfo then redraws everything.
                    if (MainActivity.getVoiceServiceBinder().isPlaying()) {// 目前正在播放
                        list_music_btn_playAndPause
                                .setImageResource(R.mipmap.player_playing_un);
                        MainActivity.getVoiceServiceBinder().doControl(
                                1, "");
                    } else {
                        list_music_btn_playAndPause
                                .setImageResource(R.mipmap.player_playing);
                        String path = PlayingInfo.mp3Info.getSsiFileUrl();
                        MainActivity.getVoiceServiceBinder().doControl(
                                0, path);
                    }
                    setStoryUiInfo();
                    break;
                case R.id.list_music_btn_playNext:// 下一曲
                    next();
                    break;
            }
        }
    }

    public void previous() {
        // Previous does not wrap around: at index 0 it only shows a toast and leaves the track
        // unchanged.
        if (PlayingInfo.CURRENT_PLAY_INDEX - 1 >= 0) {
            PlayingInfo.CURRENT_PLAY_INDEX--;
            list_music_btn_playAndPause.setImageResource(R.mipmap.player_playing);
            newPlay();
        } else {
            Toast.makeText(this, "当前已是第一个故事", Toast.LENGTH_SHORT).show();
        }
    }

    public void next() {
        if (PlayingInfo.myMusicList != null && PlayingInfo.myMusicList.size() > 0) {
            list_music_btn_playAndPause
                    .setImageResource(R.mipmap.player_playing);
            // Next always wraps around, whatever the play mode. For example, with 5 items, index 4
            // becomes (4 + 1) % 5 = 0.
            PlayingInfo.CURRENT_PLAY_INDEX = (PlayingInfo.CURRENT_PLAY_INDEX + 1) % (PlayingInfo.myMusicList.size());

            newPlay();
        }
    }

    private void newPlay() {
        // Requires myMusicList to be non-null and to contain CURRENT_PLAY_INDEX, and
        // getVoiceServiceBinder() to be non-null. The UI is refreshed first, then code 4 is sent
        // with the new track's file URL.
        PlayingInfo.mp3Info = PlayingInfo.myMusicList.get(PlayingInfo.CURRENT_PLAY_INDEX);
        setStoryUiInfo();
        MainActivity.getVoiceServiceBinder().doControl(
                4, PlayingInfo.mp3Info.getSsiFileUrl());
    }

    private void playModeShow(boolean isChange) {
        // The mode is persisted under "currPlayMode" and defaults to 0. Each change cycles
        // 0→1→2→3→0; for example, a stored 3 becomes (3 + 1) % 4 = 0, which is written back before
        // it is shown.
        int currPlayMode = (int) Preferences.getValue(getApplicationContext(), "currPlayMode", 0);

        if (isChange) {
            currPlayMode = (currPlayMode + 1) % 4;
            Preferences.setValue(getApplicationContext(), "currPlayMode", currPlayMode);
        }

        String tipStr = "";
        // Each case sets the icon, mirrors the mode into PlayingInfo.CURRENT_PLAY_MODE and picks
        // the toast label. A stored value outside 0–3 matches no case, so the icon, the mode and
        // the label stay unchanged.
        switch (currPlayMode) {
            case 0:
                player_play_mode.setImageResource(R.mipmap.player_play_mode_shun);
                PlayingInfo.CURRENT_PLAY_MODE = 0;
                tipStr = "顺序播放";
                break;
            case 1:
                player_play_mode.setImageResource(R.mipmap.player_play_mode);
                PlayingInfo.CURRENT_PLAY_MODE = 1;
                tipStr = "列表循环";
                break;
            case 2:
                player_play_mode.setImageResource(R.mipmap.player_play_mode_sui);
                PlayingInfo.CURRENT_PLAY_MODE = 2;
                tipStr = "随机播放";
                break;
            case 3:
                player_play_mode.setImageResource(R.mipmap.player_play_mode_1);
                PlayingInfo.CURRENT_PLAY_MODE = 3;
                tipStr = "单曲循环";
                break;
        }

        // 是否切换播放模式
        if (!HStringUtil.isNullOrNothing(tipStr) && isChange) {
            HToastUtil.showShort(tipStr);
        }
    }

    /**
     * 播放进度
     */
    public void freshPlayProgressUI() {
        setPlayProgressInfo();
    }

    /**
     * 缓冲进度
     */
    public void freshBufferProgressUI() {
        // The buffering value is applied unchanged as secondary progress, so it must use the same
        // scale as the primary progress.
        list_music_seekBar.setSecondaryProgress(PlayingInfo.CURRENT_Buffering_Value);
    }

    private void commOperation(View v) {
        switch (v.getId()) {
            case R.id.player_play_mode:
                playModeShow(true);
                break;
            case R.id.player_play_more:
                showMore(v);
                break;
            case R.id.operation_list:
                if (isShowOperation) {
                    player_operation_layout.setVisibility(View.GONE);
                } else {
                    player_operation_layout.setVisibility(View.VISIBLE);
                }
                // Flips the flag to match the visibility set just above, so later setStoryUiInfo
                // calls keep the panel in the same state.
                isShowOperation = isShowOperation ? false : true;
                break;
            case R.id.player_light_layout:
                // The light control opens only when MainActivity.mBluzManager exists; otherwise a
                // toast asks the user to connect Bluetooth.
                if(MainActivity.mBluzManager == null){
                    LogUtil.CToastUtil.showShort("请连接蓝牙后使用");
                }else{
                    showLightView();
                }
                break;
            case R.id.player_download_layout:
                startActivity(new Intent(this, StoryDownloadListActivity.class));
                break;
            case R.id.player_history_layout:
                startActivity(new Intent(this, StoryPlayHistoryListActivity.class));
                break;
            case R.id.player_search_layout:
                startActivity(new Intent(this, StoryMainActivity.class));
                break;
        }
    }

    VoicePlayLightControlPopupWindow menuWindow;

    private void showLightView() {
        // Each click builds a new popup anchored at the bottom centre of player_layout. The
        // dismiss listener drops the field's reference.
        menuWindow = new VoicePlayLightControlPopupWindow(this);
        menuWindow.showAtLocation(this.findViewById(R.id.player_layout), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                menuWindow = null;
            }
        });
    }

    private void showMore(View v) {
        // Without a current track, a toast is shown and no menu opens.
        if (PlayingInfo.mp3Info == null) {
            LogUtil.CToastUtil.showShort(R.string.no_voice_file);
        } else {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.popup_window_player_more, null);

            LinearLayout more_0_layout = (LinearLayout) contentView.findViewById(R.id.more_0_layout);
            LinearLayout more_1_layout = (LinearLayout) contentView.findViewById(R.id.more_1_layout);
            LinearLayout more_2_layout = (LinearLayout) contentView.findViewById(R.id.more_2_layout);

            final ImageView more_0_iv = (ImageView) contentView.findViewById(R.id.more_0_iv);
            final ImageView more_1_iv = (ImageView) contentView.findViewById(R.id.more_1_iv);

            // A value of "1" in SsiExtend3 (download) or SsiExtend5 (like) turns the matching menu
            // icon pink.
            if (!CommStringUtil.isNullOrNothing(PlayingInfo.mp3Info.getSsiExtend3()) && "1".equals(PlayingInfo.mp3Info.getSsiExtend3())) {
                more_0_iv.setImageResource(R.mipmap.playlist_more_download_pink);
            } else {
                more_0_iv.setImageResource(R.mipmap.playlist_more_download);
            }

            if (!CommStringUtil.isNullOrNothing(PlayingInfo.mp3Info.getSsiExtend5()) && "1".equals(PlayingInfo.mp3Info.getSsiExtend5())) {
                more_1_iv.setImageResource(R.mipmap.playlist_more_commend_pink);
            } else {
                more_1_iv.setImageResource(R.mipmap.playlist_more_commend);
            }

            int w = ScreenUtil.dip2px(getApplicationContext(), 100);
            int h = ScreenUtil.dip2px(getApplicationContext(), 150);
            final CommPopWindow popupWindow = new CommPopWindow(VoicePlayerMainActivity.this, contentView, w, h);

            int[] location = new int[2];
            v.getLocationOnScreen(location);

            // Centres the popup horizontally over the anchor and places its bottom at the anchor's
            // top edge. Example: anchor x 500, anchor width 60, popup width 300 px gives 500 + 30
            // − 150 = 380. Gravity 0 means the two offsets are used as screen coordinates.
            int popW = (location[0] + v.getWidth() / 2) - w / 2;
            int popH = location[1] - popupWindow.getHeight();
            popupWindow.showAtLocation(v, 0, popW, popH);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            more_0_layout.setOnClickListener(new View.OnClickListener() {// 下载
                @Override
                public void onClick(View v) {
                    more_0_iv.setImageResource(R.mipmap.playlist_more_download_pink);
                    popupWindow.dismiss();

                    // The icon turns pink and the menu closes before this check. The download
                    // starts only when SsiExtend3 is empty, and the flag is set to "1" before
                    // downloadStoryStart is called, so a repeated tap reports the story as already
                    // downloaded.
                    if (CommStringUtil.isNullOrNothing(PlayingInfo.mp3Info.getSsiExtend3()) && !"1".equals(PlayingInfo.mp3Info.getSsiExtend3())) {
                        PlayingInfo.mp3Info.setSsiExtend3("1");
                        LogUtil.CToastUtil.showShort("已开始下载");

                        MainActivity.downloadStoryStart(PlayingInfo.mp3Info);
                    } else {
                        LogUtil.CToastUtil.showShort("已下载");
                    }
                }
            });
            more_1_layout.setOnClickListener(new View.OnClickListener() {// 点赞
                @Override
                public void onClick(View v) {
                    more_1_iv.setImageResource(R.mipmap.playlist_more_commend_pink);
                    popupWindow.dismiss();
                    // A like is sent at most once per story object: once SsiExtend5 is "1", later
                    // taps only show a toast.
                    if (!CommStringUtil.isNullOrNothing(PlayingInfo.mp3Info.getSsiExtend5()) && "1".equals(PlayingInfo.mp3Info.getSsiExtend5())) {
                        LogUtil.CToastUtil.showShort("已点赞");
                    } else {
                        PlayingInfo.mp3Info.setSsiExtend5("1");
                        LogUtil.CToastUtil.showShort("点赞成功");

                        MainActivity.likeTheStory(PlayingInfo.mp3Info);
                    }
                }
            });
            more_2_layout.setOnClickListener(new View.OnClickListener() {// 添加至我的故事
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Any SsiExtend4 value other than "1" counts as not yet added. The flag is set
                    // before addIntoMyStory is called, so repeated taps only show a toast.
                    if (CommStringUtil.isNullOrNothing(PlayingInfo.mp3Info.getSsiExtend4()) || !"1".equals(PlayingInfo.mp3Info.getSsiExtend4())) {
                        PlayingInfo.mp3Info.setSsiExtend4("1");
                        LogUtil.CToastUtil.showShort("添加成功");

                        MainActivity.addIntoMyStory(PlayingInfo.mp3Info);
                    } else {
                        LogUtil.CToastUtil.showShort("已添加成功");
                    }
                }
            });
        }
    }

    @Override
    public void titleRightEvent(View v) {
        // The share text uses the track name, the audit user as author, the icon URL and the file
        // URL. Any exception, such as a null mp3Info, is swallowed and nothing is shared.
        try {
            String musicTitle = PlayingInfo.mp3Info.getSsiName();// 歌曲名称
            String musicAuthor = PlayingInfo.mp3Info.getSsiAuditUser();
            String musicUrl = PlayingInfo.mp3Info.getSsiFileUrl();// 歌曲路径
            String musicShortIcon = PlayingInfo.mp3Info.getSsiIcon();// 歌曲图片路径

            MainActivity.shareWeb(VoicePlayerMainActivity.this, musicTitle, musicShortIcon, musicAuthor, musicUrl);
        } catch (Exception e) {
        }
    }

    /**
     * The PlayerView callbacks from here on have empty bodies, so results, close requests, tips
     * and loading-dialog requests sent to this screen have no effect.
     */
    @Override
    public void updateView(RequestResult result) {

    }

    @Override
    public void closeView() {

    }

    @Override
    public void showToastTip(String msg) {

    }

    @Override
    public void showLoadingDialog(boolean show) {

    }
}
