/*
 * Lists the voice recordings stored in the local database, newest first, and lets the user play,
 * rename, delete or post each one, or pick one and hand it back to the caller. Every load goes
 * through doRefresh, which queries the database off the UI thread and swaps the result into the
 * shared dataList that ShowRecorderAdapter reads from. One MediaPlayer is shared by all rows, and
 * the adapter tracks which row is playing and which row has its action panel open. With the "from"
 * extra set to "SELECT", row taps return the recording's name, path and play time instead, and the
 * per-row action button is hidden.
 */
package com.evtetix.duoya.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.Social.view.SocialTieZiWriteActivity;
import com.evtetix.duoya.comm.media.voiceplayer.Utils;
import com.evtetix.duoya.entity.VoiceRecordEntity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommDateUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.LogUtil.CToastUtil;
import com.evtetix.lib.view.dialogs.DialogUtils;
import com.evtetix.lib.view.dialogs.DialogUtils.DialogEventListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.FileUtil;
import com.welnevan.lib.view.refresh.fromX.XListView;
import com.welnevan.lib.view.refresh.fromX.XListView.IXListViewListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看、编辑录音（可关联到故事）
 */
public class UserVoiceMainListActivity extends BaseActivity implements IXListViewListener {

    /**
     * Filled by ViewUtils.inject in onCreate, so this and the other injected views are null until
     * then.
     */
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.listView)
    private XListView mListView;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    /**
     * Replaced, not refilled, on each successful reload; the adapter reads this field directly, so
     * it always sees the current list.
     */
    List<VoiceRecordEntity> dataList;
    private ShowRecorderAdapter showRecord;
    /**
     * Null when the starting intent has no "from" extra, which is why every check calls
     * isNullOrNothing before equals.
     */
    String from = "";
    HttpHandler refreshHandler = null;
    /**
     * A single player for the whole list, so starting any row replaces whatever was loaded before.
     */
    private MediaPlayer myPlayer;
    /**
     * Set when the add screen is opened, so that onResume reloads the list once on return and then
     * clears the flag.
     */
    boolean isNeedRefresh;

    @Override
    public void titleRightEvent(View v) {
        Intent intentDIY = new Intent(getApplicationContext(), UserVoiceAddActivity.class);
        startActivity(intentDIY);
        isNeedRefresh = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R.mipmap.edit_voice_record is passed as the right title icon; tapping it runs
        // titleRightEvent.
        setLayout(R.layout.activity_user_voice_main_list, R.mipmap.back_btn_pink, R.mipmap.edit_voice_record);

        // Must run before initComm, which uses the injected list and layouts.
        ViewUtils.inject(this);

        title_center_tv.setText("快乐原创");
        title_center_tv.setTextColor(Color.WHITE);
        title_left_iv.setVisibility(View.VISIBLE);
        title_right_iv.setVisibility(View.VISIBLE);
        RelativeLayout title_liv_ctxt_riv = (RelativeLayout) findViewById(R.id.include);
        title_liv_ctxt_riv.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));

        dataList = new ArrayList<VoiceRecordEntity>();

        Intent currIntent = getIntent();
        // getStringExtra gives null when the extra is absent; initComm and getView handle that
        // case.
        from = currIntent.getStringExtra("from");

        initComm();
    }

    @Override
    public void initComm() {
        mListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is used; onLoadMore is empty, because doRefresh always loads the
        // full table.
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setEmptyView(findViewById(R.id.no_data_layout));

        // Picking mode: the constant is compared after the null check, so a missing extra leaves
        // rows without a click handler.
        if (!HStringUtil.isNullOrNothing(from) && from.equals("SELECT")) {
            mListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions include header rows, so the header count is taken off; e.g.
                    // with one header, position 3 maps to dataList index 2.
                    int currPosition = position - mListView.getHeaderViewsCount();

                    String voicePath = dataList.get(currPosition).getRecordFilePath();
                    // Rows with no file path are ignored, so nothing is returned for them and the
                    // screen stays open.
                    if (!HStringUtil.isNullOrNothing(voicePath)) {

                        Intent CurrIntent = new Intent();
                        CurrIntent.putExtra("name", dataList.get(currPosition).getRecordFileName());
                        CurrIntent.putExtra("src", voicePath);
                        CurrIntent.putExtra("time", dataList.get(currPosition).getRecordPlayTime());
                        // The caller gets result code 0 (the value of RESULT_CANCELED) with the
                        // extras "name", "src" and "time", and must read them on that code.
                        setResult(0, CurrIntent);
                        finish();
                    }
                }
            });
        }

        // The empty-state view doubles as a retry button: it shows the loading overlay and
        // reloads.
        no_data_event_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示加载
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        // Created before the first doRefresh, because the adapter it leads to calls
        // myPlayer.isPlaying in getView.
        myPlayer = new MediaPlayer();

        doRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reload at most once per return from the add screen; a plain resume does not query the
        // database.
        if (isNeedRefresh) {
            doRefresh();
            isNeedRefresh = false;
        }
    }


    @Override
    public void onRefresh() {
        doRefresh();
    }

    @Override
    public void onLoadMore() {

    }

    private void doRefresh() {
        // Without mounted external storage the query is skipped and the screen is closed, since
        // the recordings are files there.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CToastUtil.showShort("SDCard不可用...");
            finish();
        } else {

            new AsyncTask<Void, Void, List<VoiceRecordEntity>>() {
                @Override
                protected List<VoiceRecordEntity> doInBackground(Void... params) {
                    List<VoiceRecordEntity> findAll = null;
                    try {
                        // Passing true to orderBy asks for descending order on recordAddTime, so
                        // the newest recording comes first.
                        findAll = MainApplication.dbUtils
                                .findAll(Selector.from(VoiceRecordEntity.class).orderBy("recordAddTime", true));
                    } catch (Exception e) {
                        // On a query error findAll stays null; onPostExecute then leaves the list
                        // as it was but still stops the refresh indicators.
                        onRefreshFailure();
                    }
                    return findAll;
                }

                protected void onPostExecute(List<VoiceRecordEntity> result) {

                    // A null result (query failure) or a null list keeps the rows that are already
                    // shown.
                    if (result != null && dataList != null) {
                        dataList.clear();
                        dataList = result;

                        // The adapter is created on the first successful load; later loads only
                        // reset its open panel and redraw.
                        if (showRecord == null) {
                            showRecord = new ShowRecorderAdapter();
                            mListView.setAdapter(showRecord);
                        } else {
                            // Clears the open action panel, because after a reload the same
                            // position may hold a different recording.
                            showRecord.init();
                            showRecord.notifyDataSetChanged();
                        }
                    }

                    // 刷新时间
                    mListView.setRefreshTime(getTime());

                    // 隐藏
                    loading_layout.setVisibility(View.GONE);
                    // 停止刷新
                    mListView.stopRefresh();
                    // 停止加载更多
                    mListView.stopLoadMore();

                    super.onPostExecute(result);
                }
            }.execute();

        }
    }

    /**
     * Only hides the loading overlay and stops the list's refresh states; the rows are left
     * unchanged.
     */
    private void onRefreshFailure() {
        // Called from the background query, so the views are changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 隐藏
                loading_layout.setVisibility(View.GONE);
                // 停止刷新
                mListView.stopRefresh();
                // 停止加载更多
                mListView.stopLoadMore();
            }
        });
    }

    /**
     * 修改记录
     */
    private void editVoice(VoiceRecordEntity item) {
        showSaveDialog(item);
    }

    /**
     * 删除记录
     */
    private boolean delVoice(VoiceRecordEntity item) {
        // Returns true only when both the file delete reported success and the database delete did
        // not throw; an empty path returns false without touching either.
        boolean flag = false;
        String filePath = item.getRecordFilePath();
        if (!CommStringUtil.isNullOrNothing(filePath)) {
            boolean delSdCard = false;
            try {
                // Exceptions from either step are swallowed and counted as failure through the two
                // flags.
                delSdCard = FileUtil.delFile(filePath);
            } catch (Exception e) {
            }

            boolean delDB = false;
            try {
                MainApplication.dbUtils.delete(item);
                delDB = true;
            } catch (Exception e) {
            }

            if (delSdCard && delDB) {
                flag = true;
            }
        }
        return flag;
    }

    private void showSaveDialog(final VoiceRecordEntity item) {

        // Built by hand from a layout with one edit field and two buttons, and used to rename a
        // recording.
        final Dialog saveDialog = new Dialog(this, R.style.dialog_loading_progress);

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_1et_2btn_layout, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.rootView);

        TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
        final EditText tv_dialog_content = (EditText) v.findViewById(R.id.tv_dialog_content);

        TextView dialog_btn_cancel = (TextView) v.findViewById(R.id.dialog_btn_cancel);
        TextView dialog_btn_ok = (TextView) v.findViewById(R.id.dialog_btn_ok);

        tv_dialog_title.setText("请为该录音取个名字吧");
        tv_dialog_content.setHint("名字为1-10个字符");

        String name = item.getRecordFileName();
        // The stored name without its last extension is shown for editing; e.g. "my.song.mp3"
        // shows "my.song".
        tv_dialog_content.setText(name.substring(0, name.lastIndexOf(".")));

        // Puts the cursor at the end of the prefilled name.
        Selection.setSelection(tv_dialog_content.getText(), tv_dialog_content.getText().length());

        dialog_btn_cancel.setText("取消");
        dialog_btn_ok.setText("保存");

        dialog_btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.cancel();
            }
        });

        dialog_btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = tv_dialog_content.getText().toString();
                // Empty input and input that fails the 1 to 10 check each get their own toast and
                // leave the dialog open.
                if (CommStringUtil.isNullOrNothing(name)) {
                    CToastUtil.showShort("请输入文件名");
                } else if (!HStringUtil.isBetweenAtoB(name, 1, 10)) {
                    CToastUtil.showShort("名字为1-10个字符");
                } else {

                    // Recordings are always renamed with an .mp3 extension, whatever the old
                    // extension was.
                    String currFileName = name + ".mp3";

                    // The new path is made by swapping the old file name for the new one; e.g.
                    // "/rec/a.mp3" with new name "b" gives "/rec/b.mp3". Keeping the same name
                    // gives the same path, which skips the existence check below.
                    String newAllPath = item.getRecordFilePath().replace(item.getRecordFileName(), currFileName);
                    // Another recording's name is refused, as when a recording is saved.
                    if (!newAllPath.equals(item.getRecordFilePath()) && new File(newAllPath).exists()) {
                        CToastUtil.showShort("该名字已存在，请换一个名字");
                        return;
                    }

                    // 修改文件
                    boolean editOk = FileUtil.editFileRename(item.getRecordFilePath(), newAllPath);
                    if (!editOk) {
                        CToastUtil.showShort("保存失败,请稍后重试");
                    } else {

                        item.setRecordFileName(currFileName);
                        item.setRecordFilePath(newAllPath);

                        // 修改数据库
                        try {
                            // On success the dialog closes and the list is reloaded so the new
                            // name shows; on a database error the dialog stays open.
                            MainApplication.dbUtils.update(item);

                            CToastUtil.showShort("保存成功");
                            // 关闭
                            saveDialog.cancel();

                            // 刷新列表
                            doRefresh();

                        } catch (DbException e) {
                            e.printStackTrace();

                            CToastUtil.showShort("保存失败,请稍后重试");
                        }
                    }

                }
            }
        });

        saveDialog.setCancelable(true);
        // Only the rootView child of the inflated layout is set as the dialog content, filling the
        // dialog window.
        saveDialog.setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        saveDialog.show();
    }

    // 停止时结束播放
    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped when the screen leaves the foreground; the next play calls reset
        // before loading a file, so the stopped player can be reused.
        if (myPlayer != null && myPlayer.isPlaying()) {
            myPlayer.pause();
            myPlayer.stop();
        }
    }

    /**
     * Draws one row per recording and holds the per-row UI state: which row's action panel is open
     * and which row is playing.
     */
    class ShowRecorderAdapter extends BaseAdapter {

        /**
         * At most one row's panel is open at a time; -1 means none.
         */
        public int currMorePosition = -1; // 其值控制more功能是否显示
        public boolean isShowMore = false;

        /**
         * Position of the row whose icon shows pause; -1 while nothing started from this list is
         * playing.
         */
        public int currPlayPosition = -1; // 当前播放的

        public void init() {
            currMorePosition = -1;
            isShowMore = false;
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return dataList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position is used as the id, so ids are not stable across reloads.
            return arg0;
        }

        @Override
        public View getView(final int position, View views, ViewGroup arg2) {
            ViewHold hold = null;
            // Recycled row views keep their ViewHold in the tag, so findViewById runs once per
            // inflated view.
            if (views == null) {
                views = LayoutInflater.from(UserVoiceMainListActivity.this).inflate(R.layout.adapter_user_voice_main_list_item, null);
                hold = new ViewHold(views);
                views.setTag(hold);
            } else {
                hold = (ViewHold) views.getTag();
            }

            final VoiceRecordEntity item = dataList.get(position);

            if (item != null) {

                String headUrl = item.getRecordCoverImage();
                if (!HStringUtil.isNullOrNothing(headUrl)) {
                    // Without a cover URL no load is started, so the image view keeps what the
                    // layout or a recycled row left in it.
                    Picasso.with(getApplicationContext()).load(headUrl).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(hold.iv_icon);
                }

                String fileName = item.getRecordFileName();
                if (!HStringUtil.isNullOrNothing(fileName)) {
                    hold.tv_item0.setText(HStringUtil.subStringByFlag(fileName, '.'));
                } else {
                    hold.tv_item0.setText("未命名");
                }

                if (item.getRecordAddTime() != null) {
                    String dateStr = CommDateUtil.getDateStr(item.getRecordAddTime(), "yyyy-MM-dd HH:mm");
                    hold.tv_item1.setText(dateStr);
                } else {
                    hold.tv_item1.setText("");
                }

                // A play time of 0 is treated as unknown and shown as "00:00".
                if (item.getRecordPlayTime() != 0) {
                    hold.tv_item2.setText(Utils.showTime(item.getRecordPlayTime()));
                } else {
                    hold.tv_item2.setText("00:00");
                }

                final ImageView iv_2 = (ImageView) views.findViewById(R.id.iv_2);
                // The play icon is set first, because a recycled view may still show another row's
                // pause icon.
                iv_2.setImageResource(R.mipmap.voice_add_list_play);

                if (myPlayer.isPlaying() && currPlayPosition == position) {
                    iv_2.setImageResource(R.mipmap.voice_add_list_pause);

                }

                iv_2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        if (CommStringUtil.isNullOrNothing(item.getRecordFilePath())) {
                            CToastUtil.showShort("当前文件不可用");

                        } else {
                            try {

                                // When nothing is playing, a tap starts this row's file; when
                                // anything is playing, a tap on any row's button stops it,
                                // whichever row started it.
                                if (!myPlayer.isPlaying()) {
                                    currPlayPosition = -1;
                                    // Redraws first with no playing row, so a pause icon left on
                                    // another row is cleared.
                                    notifyDataSetChanged();

                                    myPlayer.reset();
                                    myPlayer.setDataSource(item.getRecordFilePath());
                                    // prepare runs synchronously on the UI thread; an IOException
                                    // from setDataSource or prepare is only printed, and the icon
                                    // stays as it was.
                                    myPlayer.prepare();
                                    myPlayer.start();

                                    myPlayer.setOnCompletionListener(new OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            // Only this row's icon is reset on completion;
                                            // currPlayPosition keeps its value, but the next
                                            // redraw shows play since isPlaying is then false.
                                            iv_2.setImageResource(R.mipmap.voice_add_list_play);
                                        }
                                    });

                                    iv_2.setImageResource(R.mipmap.voice_add_list_pause);

                                    // Marks this row as playing and redraws so getView shows its
                                    // pause icon even after recycling.
                                    currPlayPosition = position;
                                    notifyDataSetChanged();

                                } else {
                                    iv_2.setImageResource(R.mipmap.voice_add_list_play);
                                    currPlayPosition = -1;

                                    myPlayer.pause();
                                    myPlayer.stop();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

                final LinearLayout story_info_layout = (LinearLayout) views.findViewById(R.id.story_info_layout);
                // The panel is shown only for the single row recorded in currMorePosition, so a
                // recycled view never keeps another row's open panel.
                if (currMorePosition == position) {
                    story_info_layout.setVisibility(View.VISIBLE);
                } else {
                    story_info_layout.setVisibility(View.GONE);
                }

                // 点击更多
                if (!HStringUtil.isNullOrNothing(from) && from.equals("SELECT")) {
                    hold.iv_1.setVisibility(View.GONE);
                } else {
                    hold.iv_1.setVisibility(View.VISIBLE);
                    hold.iv_1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Tapping the open row closes it; tapping another row first redraws
                            // with none open, then opens this one.
                            if (currMorePosition == position) {
                                story_info_layout.setVisibility(View.GONE);
                                currMorePosition = -1;
                                isShowMore = false;
                            } else {
                                currMorePosition = -1;
                                notifyDataSetChanged();

                                currMorePosition = position;
                                story_info_layout.setVisibility(View.VISIBLE);
                                isShowMore = true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }

                // 发帖
                hold.story_0_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Opens the post writer with this recording attached through the "src"
                        // extras; srcName drops ".mp3" from the stored name.
                        Intent intent = new Intent(getApplicationContext(), SocialTieZiWriteActivity.class);
                        intent.putExtra("sccCode", "bab59a9758034858b5061f7d1ad02fa6");
                        intent.putExtra("sctCode", "e57a88fa1cd44c4a8515298515d1a9ac");
                        intent.putExtra("from", SocialTieZiWriteActivity.FROM_VOICE_LIST);
                        intent.putExtra("srcType", "2");
                        String srcName = item.getRecordFileName().replace(".mp3", "");
                        intent.putExtra("srcName", srcName);
                        intent.putExtra("srcPath", item.getRecordFilePath());
                        intent.putExtra("srcTime", item.getRecordPlayTime());
                        startActivity(intent);

                    }
                });

                // 删除
                hold.story_1_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String tipMsg = "确定删除当前文件吗?";

                        // Deletion needs confirmation; after OK the list is reloaded from the
                        // database, whatever delVoice returned.
                        DialogUtils.create2Btn_tip_txt_Dialog(UserVoiceMainListActivity.this, "提示", tipMsg, new DialogEventListener() {
                            @Override
                            public void isOkBtn(Object obj) {
                                delVoice(item);

                                // 刷新列表
                                doRefresh();
                            }

                            @Override
                            public void isCancelBtn(Object obj) {
                            }
                        }).show();
                    }
                });

                // 修改更新
                hold.story_2_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Opens the rename dialog for this row's recording.
                        editVoice(item);
                    }
                });

            }

            return views;
        }

        /**
         * Caches the row's child views, found once when the row view is inflated.
         */
        class ViewHold {

            TextView tv_item0;
            TextView tv_item1;
            TextView tv_item2;
            ImageView iv_icon;
            ImageView iv_1;

            LinearLayout story_info_layout;

            LinearLayout story_0_layout;
            LinearLayout story_1_layout;
            LinearLayout story_2_layout;

            public ViewHold(View views) {
                tv_item0 = (TextView) views.findViewById(R.id.tv_item0);
                tv_item1 = (TextView) views.findViewById(R.id.tv_item1);
                tv_item2 = (TextView) views.findViewById(R.id.tv_item2);

                iv_icon = (ImageView) views.findViewById(R.id.iv_icon);
                iv_1 = (ImageView) views.findViewById(R.id.iv_1);

                story_info_layout = (LinearLayout) views.findViewById(R.id.story_info_layout);
                story_0_layout = (LinearLayout) views.findViewById(R.id.story_0_layout);
                story_1_layout = (LinearLayout) views.findViewById(R.id.story_1_layout);
                story_2_layout = (LinearLayout) views.findViewById(R.id.story_2_layout);
            }

        }

    }

}
