/*
 * Drives a bath screen that polls a Bluetooth device for water temperature, shows the reading with
 * a thermometer image and a chart bitmap, and sends a colour command chosen from that reading back
 * to the device. A repeating Runnable on MHandler sends a query every 2 seconds while measuring is
 * on. Replies reach onReady, which either asks for a temperature or turns the light off.
 * Temperature replies go through MHandler to update the views. The screen also sets a bath timer
 * through a picker popup and a confirm dialog, and checks the remaining light-off time before it
 * opens the light screen. Measuring stops on leaving the screen or stopping the activity.
 */
package com.evtetix.duoya.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.media.voiceplayer.Preferences;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CToastUtil;
import com.evtetix.lib.util.LogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.BitmapChart;
import com.welnevan.lib.util.ScreenUtil;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.popupwindows.CommPopWindow;
import com.welnevan.lib.view.timerpicker.PickerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the BluzManager custom-command listener while measuring, and as the BitmapChart callback
 * that receives each rendered chart bitmap.
 */
public class BathMainActivity extends BaseActivity implements View.OnClickListener, BluzManagerData.OnCustomCommandListener, BitmapChart.OnBitmapChartCreatedListener {

    @ViewInject(R.id.bath_main_CeWen_iv)
    ImageView bath_main_CeWen_iv;
    @ViewInject(R.id.bath_main_CeWen_tv)
    private TextView bath_main_CeWen_tv;

    @ViewInject(R.id.t_tip_value)
    private TextView t_tip_value;

    @ViewInject(R.id.thermometer_duoya_iv)
    ImageView thermometer_duoya_iv;

    @ViewInject(R.id.thermometer_iv)
    ImageView thermometer_iv;

    /**
     * Renders the chart from the thermometer_on drawable; each start(n) call ends in onSuccess,
     * which puts the bitmap into thermometer_iv.
     */
    private BitmapChart bitmapChart;

    /**
     * Carries the polling runnable; it is created in initComm, so launchCeWen and stopCeWen do
     * nothing with it before that runs.
     */
    private MHandler handler;

    /**
     * Poll task that sends the temperature query and reschedules itself until removed in
     * stopCeWen.
     */
    private Runnable runnable;

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive.
     */
    static class MHandler extends Handler {
        WeakReference<BathMainActivity> outerClass;

        MHandler(BathMainActivity activity) {
            outerClass = new WeakReference<BathMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BathMainActivity theClass = outerClass.get();
            switch (msg.what) {
                case 0:
                    try {
                        // msg.obj is an autoboxed Float put there by onReady; any other type
                        // throws here and falls into the catch, which resets the display.
                        float wenduFloat = (float) msg.obj;
                        com.welnevan.lib.util.LogUtil.e("温度值", wenduFloat + "");
                        if (theClass.isCeWen && wenduFloat < 100) {
                            //显示温度值
                            if (wenduFloat > 0.9) {
                                wenduFloat = (float) (wenduFloat + 0.9);
                            }

                            theClass.t_tip_value.setText(StringUtil.formatStringForNum(wenduFloat, 1) + "℃");
                            theClass.t_tip_value.setVisibility(View.VISIBLE);
                            theClass.thermometer_duoya_iv.setVisibility(View.VISIBLE);
                            // Thresholds on the shown value: below 37 light green, 37 to 38
                            // inclusive green, above 38 and below 45 yellow, anything else,
                            // including NaN, red.
                            if (wenduFloat < 37) {
                                //< 37绿色
                                theClass.thermometer_duoya_iv.setImageResource(R.drawable.thermometer_duoya_green_light);

                            } else if (wenduFloat >= 37 && wenduFloat <= 38) {
                                //37~ 38绿色文字
                                theClass.thermometer_duoya_iv.setImageResource(R.drawable.thermometer_duoya_green);
                            } else if (wenduFloat > 38 && wenduFloat < 45) {
                                //38~ 45黄色文字
                                theClass.thermometer_duoya_iv.setImageResource(R.drawable.thermometer_duoya_yellow);
                            } else {// > 45? 和非法值
                                theClass.thermometer_duoya_iv.setImageResource(R.drawable.thermometer_duoya_red);
                            }

                            //显示风车
                            int result = (int) wenduFloat;
                            // The chart gets the whole degrees plus 10 only while that sum stays
                            // under 100. For example 37.4 gives 47, 89 gives 99, and 90 stays 90.
                            if ((result + 10) < 100) {
                                result += 10;
                            }
                            theClass.bitmapChart.start(result);

                        } else if (theClass.isCeWen && wenduFloat >= 100) {
                            //显示提温度值
                            theClass.t_tip_value.setText("100℃");
                            // The shown text is capped at 100℃ for any raw value of 100 or more,
                            // which means arg2 of 1000 or more in onReady.
                            theClass.t_tip_value.setVisibility(View.VISIBLE);
                            theClass.thermometer_duoya_iv.setVisibility(View.VISIBLE);
                            theClass.thermometer_duoya_iv.setImageResource(R.drawable.thermometer_duoya_red);

                            //显示风车
                            theClass.bitmapChart.start(100);
                        }
                    } catch (Exception e) {
                        //异常信息
                        theClass.t_tip_value.setText("0℃");
                        // Error state: hides the value and the image, and resets the chart to 1,
                        // the same idle value used in onResume and when measuring stops.
                        theClass.t_tip_value.setVisibility(View.INVISIBLE);
                        theClass.thermometer_duoya_iv.setVisibility(View.INVISIBLE);
                        theClass.bitmapChart.start(1);
                    }
                    break;
            }
        }
    }

    /**
     * Each of the two dialogs is built once and reused; the show methods cancel a visible instance
     * before showing it again.
     */
    AlertDialog timerTipDialog = null;
    AlertDialog sleepTimerTipDialog = null;

    /**
     * True while polling is active. It is toggled by the measure button and forced false in
     * onResume. The handler ignores readings while it is false.
     */
    boolean isCeWen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_bath_main, R.mipmap.back_btn_sleep);
        ViewUtils.inject(this);
        initComm();

    }

    @Override
    public void initComm() {
        // 设置标题栏
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.include);
        titleLayout.setBackgroundColor(Color.parseColor("#15ABEC"));

        title_center_tv.setText("洗澡/游泳");
        title_center_tv.setTextColor(Color.parseColor("#FFFFFF"));

        title_left_iv.setVisibility(View.VISIBLE);

        // Custom typeface loaded from the app assets for the temperature text only.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/hkwwtjw5.ttc");
        t_tip_value.setTypeface(typeFace);

        bitmapChart = new BitmapChart(this, R.drawable.thermometer_on, this);
        // Command key for the poll query. The same key is passed as both the key and arg1 of
        // sendCustomCommand.
        int key = BluzManager.buildKey(0x03, 0x9c);

        handler = new MHandler(this);
        // Keeps rescheduling itself every 2000 ms only while MainActivity.mBluzManager is
        // non-null; once it is null the chain stops until launchCeWen posts it again.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.sendCustomCommand(key, key, 0x00, null);
                    handler.postDelayed(this, 2000);
                }
            }
        };
    }

    /**
     * Receives device replies while this activity is the registered listener. The poll reply
     * decides between requesting a temperature and turning the light off. The temperature reply
     * feeds both the display and the colour command.
     */
    @Override
    public void onReady(int what, int arg1, int arg2, byte[] obj) {
        //当前页面监听的事件集合
        if (what == BluzManager.buildKey(0x05, 0x9c)) {
            //查询定时关灯是否存在
            if (arg2 == 1) { //定时关灯存在
                // arg2 equal to 1 leads to a temperature request with argument 0x0a; any other
                // value shows 0℃ and sends the light-off command instead.
                int keyWendu = BluzManager.buildKey(0x03, 0x99);
                MainActivity.sendCustomCommandInThread(keyWendu, keyWendu, 0x0a, null, "开始测温");

            } else {
                //显示提温度值
                t_tip_value.setText("0℃");
                t_tip_value.setVisibility(View.VISIBLE);
                thermometer_duoya_iv.setVisibility(View.INVISIBLE);
                //显示风车
                bitmapChart.start(1);
                //定时关灯不存在,关灯
                MainActivity.sendCustomCommandInThread(BluzManager.buildKey(0x04, 0x91), 0, 0, null, "关灯（145）");

            }
        } else if (what == BluzManager.buildKey(0x05, 0x99)) {
            final float wenduFloat ;
            try{
                // arg2 is in tenths of a degree, e.g. 365 becomes 36.5; this raw value, without
                // the display adjustment, is what the colour choice below uses.
                wenduFloat = arg2 / 10f;
                Message msg = new Message();
                msg.what = 0;
                msg.obj = wenduFloat;
                // The reading goes to a new MHandler that points at this activity, so the view
                // updates happen in handleMessage.
                new MHandler(this).sendMessage(msg);
            } catch (Exception e){
                final float wendu = 0;
                Message msg = new Message();
                msg.what = 0;
                msg.obj = wendu;
                new MHandler(this).sendMessage(msg);
                return;
            }

            // Copied to a final local so the colour thread can capture it; wenduFloat itself is
            // only assigned inside the try.
            final float wendu = wenduFloat;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Colour choice on the raw reading: below 28, 28 to 30, above 30 up to 33, and
                    // above 33 each map to one of the listed values. For example, a raw 36.5 picks
                    // 0x00000AFF.
                    int currColor = 0x00FFFFFF;
                    if (wendu >= 28 && wendu <= 30) {
                        currColor = 0x00FFFFFF;//白色
                    } else if (wendu < 28) {
                        currColor = 0x00FF1EFF;//紫色
                    } else if (wendu > 30 && wendu <= 33) {
                        currColor = 0x000055FF;//蓝色
                    } else if (wendu > 33) {
                        currColor = 0x00000AFF;//深蓝
                    }
                    int keyColorSend = BluzManager.buildKey(0x04, 0x92);
                    // Sent from a new background thread with the NotInThread variant, with the
                    // colour as arg2 and a one-byte payload of 0x01.
                    MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, currColor, new byte[]{0x01}, "发测温颜色（146）");
                }
            }).start();


        }
    }

    @OnClick({R.id.bath_main_time_layout, R.id.bath_main_CeWen_layout, R.id.bath_main_light_layout, R.id.bath_main_music_layout})
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bath_main_time_layout://定时
                showTimer(v);
                break;
            case R.id.bath_main_CeWen_layout://测温/停止测温
                // The measure and light buttons need a connected manager; the timer and music
                // buttons work without one.
                if (MainActivity.mBluzManager == null) {
                    CToastUtil.showShort(getResources().getString(R.string.blue_tooth_un_useful));
                } else {
                    ceWenAndShow(v);
                }
                break;
            case R.id.bath_main_light_layout: //洗澡灯
                // Sets a one-off listener for the remaining-time reply, so temperature replies
                // stop reaching this activity until launchCeWen sets it as the listener again.
                if (MainActivity.mBluzManager == null) {
                    CToastUtil.showShort(getResources().getString(R.string.blue_tooth_un_useful));
                } else {
                    //查询定时关灯剩余时间
                    MainActivity.mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {
                        @Override
                        public void onReady(int what, int arg1, int arg2, byte[] obj) {
                            if (what == BluzManager.buildKey(0x05, 0x9d)) {
                                // A positive remaining time, in minutes, asks first through
                                // showTopDialog; zero or less opens the light screen at once and
                                // stops measuring.
                                if (arg2 > 0) {
                                    showTopDialog(arg2);
                                } else {//没有就直接进入灯控制界面
                                    Intent lightIntent = new Intent(getApplicationContext(), BathLightMainActivity.class);
                                    startActivity(lightIntent);
                                    //停止测温
                                    if (isCeWen) {
                                        stopCeWen();
                                    }
                                }
                            }
                        }
                    });
                    int key = BluzManager.buildKey(0x03, 0x9d);
                    MainActivity.sendCustomCommandInThread(key, key, 0, null, "查询定时关灯剩余时间（157）");
                }
                break;
            case R.id.bath_main_music_layout: //播放音乐
                // Leaving for the music screen stops polling first so the light-off command is
                // sent.
                Intent musicIntent = new Intent(getApplicationContext(), BathMusicMainActivity.class);
                startActivity(musicIntent);
                //停止测温
                if (isCeWen) {
                    stopCeWen();
                }
                break;
        }
    }

    /**
     * Builds the minute picker popup; each pick is saved at once, and closing the popup always
     * opens the confirm dialog with the saved value.
     */
    private void showTimer(final View v) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 引入窗口配置文件
        View contentView = inflater.inflate(R.layout.popup_window_bath_time, null);

        final PickerView minute_pv = (PickerView) contentView.findViewById(R.id.minute_pv);

        List<String> data = new ArrayList<String>();

        // Eleven entries, for 5 through 15 minutes, formatted to two digits to match the stored
        // default "05".
        for (int i = 5; i < 16; i++) {
            data.add(StringUtil.formatStringForInt(i, 2, "0"));
        }

        minute_pv.setData(data);

        minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                Preferences.setValue(getApplicationContext(), "BathTimerValue", text);
            }
        });

        // The saved value preselects the picker; if nothing was saved yet, "05" is used.
        String selectedTxt = (String) Preferences.getValue(getApplicationContext(), "BathTimerValue", "05");
        minute_pv.setSelected(selectedTxt);

        int popupWidth = ScreenUtil.dip2px(getApplicationContext(), 150);
        int popupHeight = ScreenUtil.dip2px(getApplicationContext(), 200);
        // 创建
        CommPopWindow popupWindow = new CommPopWindow(this, contentView, popupWidth, popupHeight);

        // 显示在点击控件上方居中
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Centres the popup horizontally over the tapped view and places it directly above it,
        // e.g. view x 100 and width 200 with a 300 px popup gives x 50.
        int popW = ((location[0] + v.getWidth() / 2) - popupWidth / 2);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, popW, location[1] - popupWindow.getHeight());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                showTimerTipDialog();
            }
        });
    }

    private void showTimerTipDialog() {
        if (timerTipDialog == null) {
            timerTipDialog = new AlertDialog.Builder(this).create();
        } else if (timerTipDialog.isShowing()) {
            timerTipDialog.cancel();
        }

        // The content view is set after show(), once the dialog window exists, replacing the
        // default AlertDialog layout.
        timerTipDialog.show();

        Window window = timerTipDialog.getWindow();

        window.setContentView(R.layout.dialog_title_content_2btn);
        TextView tv = (TextView) window.findViewById(R.id.dialog_title);
        tv.setText("洗澡定时");

        final String selectedTxt = (String) Preferences.getValue(getApplicationContext(), "BathTimerValue", "05");
        TextView dialog_content = (TextView) window.findViewById(R.id.dialog_content);
        dialog_content.setText("宝宝洗澡 " + selectedTxt + " 分钟，是否确定？");

        TextView btn_cancel = (TextView) window.findViewById(R.id.dialog_btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消定时
                MainActivity.stopBathTimer(getApplicationContext());
                // Cancelling stops any running bath timer and resets the saved choice to "05", so
                // the next picker opens at 5 minutes.
                Preferences.setValue(getApplicationContext(), "BathTimerValue", "05");
                timerTipDialog.cancel();

            }
        });

        TextView btn_ok = (TextView) window.findViewById(R.id.dialog_btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minutes become the timer length by multiplying by 60, e.g. "10" gives 600;
                // parseInt accepts the leading zero in "05".
                int allTime = Integer.parseInt(selectedTxt) * 60;
                MainActivity.launchBathTimer(getApplicationContext(), allTime);
                timerTipDialog.cancel();
            }
        });
    }

    /**
     * Asks whether to stop the running light-off timer before the light screen opens; the minutes
     * come from arg2 of the remaining-time reply.
     */
    private void showTopDialog(final int remainMinutes) {
        if (sleepTimerTipDialog == null) {
            sleepTimerTipDialog = new AlertDialog.Builder(this).create();
        } else if (sleepTimerTipDialog.isShowing()) {
            sleepTimerTipDialog.cancel();
        }

        sleepTimerTipDialog.show();

        Window window = sleepTimerTipDialog.getWindow();

        window.setContentView(R.layout.dialog_title_content_2btn);
        TextView tv = (TextView) window.findViewById(R.id.dialog_title);
        tv.setText("提 示");

        String value = (String) Preferences.getValue(getApplicationContext(), "BathTimerValue", "05");
        TextView dialog_content = (TextView) window.findViewById(R.id.dialog_content);
        dialog_content.setText("睡觉定时还剩余 " + remainMinutes + " 分钟，要停止睡觉定时吗？");

        TextView btn_cancel = (TextView) window.findViewById(R.id.dialog_btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sleepTimerTipDialog.cancel();
            }
        });

        TextView btn_ok = (TextView) window.findViewById(R.id.dialog_btn_ok);
        // Confirming opens the light screen, clears the sleepTimerSwitch preference and sends the
        // two device commands that cancel the light-off timer.
        btn_ok.setText("停止定时");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent lightIntent = new Intent(getApplicationContext(), BathLightMainActivity.class);
                startActivity(lightIntent);

                sleepTimerTipDialog.cancel();
                Preferences.setValue(getApplicationContext(), "sleepTimerSwitch", false);
                //关闭延时关灯
                MainActivity.sendCustomCommandInThread(BluzManager.buildKey(0x04, 0xa0), 0, 0, null, "取消定时（160）");
                MainActivity.sendCustomCommandInThread(BluzManager.buildKey(0x04, 0x9b), 0, 0, null, "设置关灯时间（155）");


            }
        });
    }

    private void ceWenAndShow(final View v) {
        // A single tap flips between starting and stopping; the stop branch also resets the text,
        // image and chart to their idle state.
        isCeWen = !isCeWen;

        if (isCeWen) {
            // 切换为 停止测温
            bath_main_CeWen_iv.setImageResource(R.mipmap.bath_main_cewen_un);
            bath_main_CeWen_tv.setText("停止测温");

            // The first poll fires 500 ms later, and from then on every 2000 ms.
            launchCeWen();
        } else {
            isCeWen = false;
            bath_main_CeWen_iv.setImageResource(R.mipmap.bath_main_cewen_un);
            bath_main_CeWen_tv.setText("测 温");
            //显示提温度值
            t_tip_value.setText("0℃");
            t_tip_value.setVisibility(View.INVISIBLE);
            thermometer_duoya_iv.setVisibility(View.INVISIBLE);
            //显示风车
            bitmapChart.start(1);
            stopCeWen();
        }

    }

    /**
     * The back button in the title bar stops polling, and sends the light-off command, only if
     * measuring was on.
     */
    @Override
    public void titleLeftEvent(View v) {
        super.titleLeftEvent(v);

        if (isCeWen) {
            stopCeWen();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void launchCeWen() {
        if (MainActivity.mBluzManager == null) {
            LogUtil.CToastUtil.showShort(getResources().getString(R.string.blue_tooth_un_useful));
        } else {
            // Without the handler and runnable from initComm there is nothing to post, so the call
            // does nothing.
            if (handler == null || runnable == null) {
                return;
            }

            MainActivity.mBluzManager.setOnCustomCommandListener(this);
            // Puts this activity back as the reply listener, undoing the one-off listener set by
            // the light button.
            handler.postDelayed(runnable, 500);
        }
    }

    /**
     * Removes pending polls and sends the light-off command. It does not reset isCeWen or the
     * views, which callers or onResume handle.
     */
    private void stopCeWen() {
        try {
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }

            MainActivity.sendCustomCommandInThread(BluzManager.buildKey(0x04, 0x91), 0, 0, null, "关灯（145）");
        } catch (Exception e) {
        }
    }

    /**
     * Chart result from each bitmapChart.start call, shown in the thermometer image.
     */
    @Override
    public void onSuccess(Bitmap bitmap) {
        thermometer_iv.setImageBitmap(bitmap);
    }

    @Override
    public void onFail(String message) {

    }

    /**
     * Releases the chart before the base teardown.
     */
    @Override
    protected void onDestroy() {
        bitmapChart.close();
        super.onDestroy();
    }

    /**
     * Stops polling when the screen is no longer visible, so the runnable does not keep querying
     * in the background.
     */
    @Override
    protected void onStop() {
        if (isCeWen) {
            stopCeWen();
        }

        super.onStop();
    }

    @Override
    protected void onResume() {

        // Each return to the screen starts idle with measuring off and the chart reset, so the
        // user must tap again to resume measuring.
        isCeWen = false;
        bath_main_CeWen_iv.setImageResource(R.mipmap.bath_main_cewen_un);
        bath_main_CeWen_tv.setText("测 温");
        //显示提温度值
        t_tip_value.setText("0℃");
        t_tip_value.setVisibility(View.INVISIBLE);
        thermometer_duoya_iv.setVisibility(View.INVISIBLE);
        //显示风车
        bitmapChart.start(1);

        super.onResume();
    }
}
