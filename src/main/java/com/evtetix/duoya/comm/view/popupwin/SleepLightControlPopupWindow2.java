/*
 * Runs a popup that controls a sleep light over Bluetooth through MainActivity's custom command
 * helpers. It switches the light on when built, offers three brightness levels, lets the user
 * switch the light off, and sets an off timer with two pickers. Building the popup assigns the
 * static activity field, which the static setLightBright and saveRecord and MHandler all read, so
 * an instance must exist before those static methods are called. Timer state is copied into
 * Preferences under sleepTimerSwitch, sleepTimerMinValue and sleepTimerSecValue. On creation it
 * asks the device for the remaining timer time; the reply reaches onReady and is passed to
 * MHandler, which updates the pickers and preferences.
 */
package com.evtetix.duoya.comm.view.popupwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.media.voiceplayer.Preferences;
import com.evtetix.duoya.entity.LightRecordForSleep;
import com.evtetix.duoya.ui.activity.SleepMainActivity;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.exception.DbException;
import com.welnevan.lib.util.DateUtil;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.timerpicker.PickerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The popup is itself the manager's custom command listener, registered in initView, so device
 * replies arrive in onReady.
 */
public class SleepLightControlPopupWindow2 extends PopupWindow implements BluzManagerData.OnCustomCommandListener {
    private View mMenuView;

    private RadioGroup radioGroup;

    RadioButton color_control_rb_0, color_control_rb_1, color_control_rb_2;

    LinearLayout ll_color_control_close_layout;

    /**
     * Set true after initView sends the light-on command; the close row flips it each time it
     * sends on or off.
     */
    boolean lightIsOpen;

    /**
     * Preference keys; SleepLightStarNum and SleepLightColorSelected are only read here, in
     * saveRecord, where both default to -1.
     */
    public final static String SleepLightColorSelected = "SleepLightColorSelected";
    public final static String SleepLightBrightnessSelected = "SleepLightBrightnessSelected";
    public static final String SleepLightStarNum = "SleepLightStarNum";

    public static final String sleepTimerRunning = "sleepTimerRunning";

    public ImageView time_switcher_iv;
    PickerView minute_pv, second_pv;

    /**
     * Whether the off timer is enabled in this popup; it starts false and initView also writes
     * false to preferences, so a running timer is shown only after the device reply.
     */
    boolean sleepTimerSwitch = false;

    /**
     * Static so that static helpers and MHandler can reach it; each construction overwrites it
     * with that popup's activity.
     */
    public static SleepMainActivity activity = null;

    @SuppressWarnings("deprecation")
    public SleepLightControlPopupWindow2(final SleepMainActivity mactivity, View.OnClickListener itemsOnClick) {
        super(mactivity);

        this.activity = mactivity;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_sleep_light_control2, null);
        this.initView(mMenuView, itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Consumes every touch and dismisses only on an ACTION_UP whose y lies above the top
            // edge of pop_layout, i.e. in the translucent area; with pop_layout at top 600 px, a
            // release at y=420 closes the popup and one at y=700 does not.
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Wires every control, sends the light-on command, registers for replies, starts the
     * remaining-time query and finally restores the saved brightness; the radioGroup listener is
     * attached first, so when initViewAndLight changes the checked button the listener fires and
     * re-sends that level.
     */
    private void initView(View mMenuView, View.OnClickListener itemsOnClick) {
        radioGroup = (RadioGroup) mMenuView.findViewById(R.id.color_control_radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                switch (checkedId) {
                    case R.id.color_control_rb_0:
                        setLightBright(activity, 0);
                        break;
                    case R.id.color_control_rb_1:
                        setLightBright(activity, 1);
                        break;
                    case R.id.color_control_rb_2:
                        setLightBright(activity, 2);
                        break;
                    default:
                        break;
                }
            }
        });


        color_control_rb_0 = (RadioButton) mMenuView.findViewById(R.id.color_control_rb_0);
        color_control_rb_1 = (RadioButton) mMenuView.findViewById(R.id.color_control_rb_1);
        color_control_rb_2 = (RadioButton) mMenuView.findViewById(R.id.color_control_rb_2);

        // Argument 1 switches the light on; the close row sends the same key with 0 to switch it
        // off.
        MainActivity.sendCustomCommandInThread(BluzManager.buildKey(0x04, 0x91), 1, 0, null,
                "开关灯（145）");
        lightIsOpen = true;

        ll_color_control_close_layout = (LinearLayout) mMenuView.findViewById(R.id.ll_color_control_close_layout);
        ll_color_control_close_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When on, switching off first clears the timer (sleepTimerSwitch must be false
                // before cancelTimer, which stores it) and then closes the popup; when off, it
                // only sends the on command and the popup stays open.
                if (lightIsOpen) {
                    sleepTimerSwitch = false;
                    cancelTimer();

                    MainActivity.sendCustomCommandInThread(BluzManager.buildKey(0x04, 0x91), 0, 0, null, "开关灯（145）");
                    lightIsOpen = false;

                    dismiss();
                } else {
                    MainActivity.sendCustomCommandInThread(BluzManager.buildKey(0x04, 0x91), 1, 0, null, "开关灯（145）");
                    lightIsOpen = true;
                }
            }
        });


        // 设置关灯时间
        time_switcher_iv = (ImageView) mMenuView.findViewById(R.id.time_switcher_iv);
        minute_pv = (PickerView) mMenuView.findViewById(R.id.minute_pv);
        second_pv = (PickerView) mMenuView.findViewById(R.id.second_pv);

        minute_pv.setmTextColor(0xA0A0A0);
        second_pv.setmTextColor(0xA0A0A0);

        time_switcher_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching off goes through cancelTimer, which resets the pickers and tells the
                // device; switching on only changes the icon and the stored flag and sends no
                // command here.
                if (sleepTimerSwitch) {
                    sleepTimerSwitch = !sleepTimerSwitch;
                    cancelTimer();

                } else {
                    sleepTimerSwitch = !sleepTimerSwitch;

                    time_switcher_iv.setImageResource(R.drawable.radio_button_on);

                    Preferences.setValue(activity, "sleepTimerSwitch", sleepTimerSwitch);
                }
            }
        });

        // 24 entries "00" to "23", zero-padded to match the strings made by %02d below, e.g. 7
        // becomes "07".
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                data.add("0" + i);
            } else {
                data.add(i + "");
            }
        }

        minute_pv.setData(data);
        minute_pv.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // Each scroll stores the chosen entry at once, so the preference follows the
                // picker even while the timer is off.
                Preferences.setValue(activity, "sleepTimerMinValue", text);
            }
        });

        // 60 entries "00" to "59".
        List<String> dataS = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                dataS.add("0" + i);
            } else {
                dataS.add(i + "");
            }
        }

        second_pv.setData(dataS);
        second_pv.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                Preferences.setValue(activity, "sleepTimerSecValue", text);
            }
        });

        // Defaults kept if reading the clock throws; the pickers then start at "00".
        String hour = "00";
        String minute = "00";
        try {
            int h = DateUtil.getHour(new Date());
            hour = String.format("%02d", h);

            int m = DateUtil.getminute(new Date());
            minute = String.format("%02d", m);
        } catch (Exception e) {

        }
        // minute_pv gets the current hour and second_pv the current minute, matching the 0–23 and
        // 0–59 lists built above; at 21:05 they show "21" and "05".
        minute_pv.setSelected(hour);
        second_pv.setSelected(minute);

        // The stored timer flag always starts off; MHandler turns it on if the device reports time
        // remaining.
        Preferences.setValue(activity, "sleepTimerSwitch", false);

        // Without a manager no reply reaches onReady, so the timer state stays at these defaults.
        if (MainActivity.mBluzManager != null) {
            MainActivity.mBluzManager.setOnCustomCommandListener(SleepLightControlPopupWindow2.this);
        }

        // The query starts on a new thread; the built key is passed both as the command and as its
        // first argument, and the answer comes back through onReady under key (0x05, 0x9D).
        new Thread(new Runnable() {
            @Override
            public void run() {
                int key = BluzManager.buildKey(0x03, 0x9D);
                MainActivity.sendCustomCommandNotInThread(key, key, 0, null, "查询定时关灯剩余时间（157）");
            }
        }).start();

        initViewAndLight();
    }

    /**
     * Resets the icon, preferences and pickers to "00", then on a worker thread sends the cancel
     * command followed by an off time of 0; it stores whatever sleepTimerSwitch holds, so callers
     * set it to false first.
     */
    public void cancelTimer() {
        time_switcher_iv.setImageResource(R.drawable.radio_button_un);
        Preferences.setValue(activity, "sleepTimerSwitch", sleepTimerSwitch);
        Preferences.setValue(activity, "sleepTimerMinValue", "00");
        Preferences.setValue(activity, "sleepTimerSecValue", "00");

        minute_pv.setSelected("00");
        second_pv.setSelected("00");

        new Thread(new Runnable() {
            @Override
            public void run() {
                MainActivity.sendCustomCommandNotInThread(BluzManager.buildKey(0x04, 0xA0), 0, 0, null,
                        "取消定时（160）");

                MainActivity.sendCustomCommandNotInThread(BluzManager.buildKey(0x04, 0x9B), 0, 0, null,
                        "设置关灯时间（155）");
            }
        }).start();
    }

    @Override
    public void onReady(int what, int arg1, int arg2, byte[] obj) {
        if (what == BluzManager.buildKey(0x05, 0x9D)) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = arg2;
            new MHandler(this).sendMessage(msg);
        } else if (what == BluzManager.buildKey(0x05, 0x99)) {

        }
    }

    /**
     * Copies the pickers' current entries into the timer preferences without waiting for a scroll
     * event.
     */
    public void setTimeSelectValue() {
        String v0 = minute_pv.getCurrValue();
        String v1 = second_pv.getCurrValue();

        Preferences.setValue(activity, "sleepTimerMinValue", v0);
        Preferences.setValue(activity, "sleepTimerSecValue", v1);
    }

    /**
     * Holds the popup only through a weak reference, so a queued message does not keep the popup
     * alive; preferences are written through the static activity field.
     */
    static class MHandler extends Handler {
        WeakReference<SleepLightControlPopupWindow2> theClass;

        MHandler(SleepLightControlPopupWindow2 outClass) {
            theClass = new WeakReference<>(outClass);
        }

        @Override
        public void handleMessage(Message msg) {
            SleepLightControlPopupWindow2 outClass = theClass.get();
            switch (msg.what) {
                case 0:
                    outClass.minute_pv.setVisibility(View.VISIBLE);
                    outClass.second_pv.setVisibility(View.VISIBLE);

                    try {
                        // msg.obj holds the Integer from onReady; any failure in this block,
                        // including this cast, sets the icon and preferences to the off state.
                        int allTime = (int) msg.obj;
                        // A positive remaining time means a timer is running: the icon turns on,
                        // and DateUtil works out hour and minute strings from the current time and
                        // allTime, which are shown on the two pickers and stored.
                        if (allTime > 0) {
                            outClass.time_switcher_iv.setImageResource(R.drawable.radio_button_on);

                            String hour = DateUtil.getHowHour(new Date(), allTime);
                            String min = DateUtil.getHowMin(new Date(), allTime);

                            if (StringUtil.isNullOrNothing(hour) || StringUtil.isNullOrNothing(min)) {
                                Preferences.setValue(activity, "sleepTimerSwitch", false);
                                Preferences.setValue(activity, "sleepTimerMinValue", "00");
                                Preferences.setValue(activity, "sleepTimerSecValue", "00");
                            }

                            Preferences.setValue(activity, "sleepTimerSwitch", true);

                            outClass.minute_pv.setSelected(hour);
                            outClass.second_pv.setSelected(min);
                            Preferences.setValue(activity, "sleepTimerMinValue", hour);
                            Preferences.setValue(activity, "sleepTimerSecValue", min);

                        } else {
                            // Zero or a negative value means no timer: the icon goes off and the
                            // stored values return to "00".
                            outClass.time_switcher_iv.setImageResource(R.drawable.radio_button_un);

                            Preferences.setValue(activity, "sleepTimerSwitch", false);
                            Preferences.setValue(activity, "sleepTimerMinValue", "00");
                            Preferences.setValue(activity, "sleepTimerSecValue", "00");
                        }
                    } catch (Exception e) {
                        outClass.time_switcher_iv.setImageResource(R.drawable.radio_button_un);

                        Preferences.setValue(activity, "sleepTimerSwitch", false);
                        Preferences.setValue(activity, "sleepTimerMinValue", "00");
                        Preferences.setValue(activity, "sleepTimerSecValue", "00");
                    }
                    break;
            }
        }
    }

    /**
     * 初始化亮度选择
     */
    private void initViewAndLight() {
        // Uses level 1, the middle button, when nothing is saved; a level outside 0–2 leaves the
        // buttons as inflated.
        int level = (int) Preferences.getValue(activity, SleepLightBrightnessSelected, 1);
        switch (level) {
            case 0:
                color_control_rb_0.setChecked(true);
                break;
            case 1:
                color_control_rb_1.setChecked(true);
                break;
            case 2:
                color_control_rb_2.setChecked(true);
                break;
            default:
                break;
        }
    }


    /**
     * Runs on a worker thread; with a manager present it stores the level, sends the brightness
     * key and then saves the sleep record, but a level outside 0–2 is stored and recorded without
     * any command being sent.
     */
    public static void setLightBright(final SleepMainActivity activity, final int lightBright) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Without a Bluetooth manager nothing is stored or sent; the user only sees a
                // toast.
                if (MainActivity.mBluzManager == null) {
                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.blue_tooth_un_useful));
                } else {
                    Preferences.setValue(activity, SleepLightBrightnessSelected, lightBright);
                    int keySend = BluzManager.buildKey(0x04, 0x98);
                    // Levels 0, 1 and 2 map to 0x05, 0x0A and 0x0F (5, 10 and 15); for example,
                    // lightBright 2 sends 15.
                    switch (lightBright) {
                        case 0:
                            MainActivity.sendCustomCommandInThread(keySend, 0X05, 0, null,
                                    "亮度（152）");

                            break;
                        case 1:
                            MainActivity.sendCustomCommandInThread(keySend, 0X0A, 0, null,
                                    "亮度（152）");

                            break;
                        case 2:
                            MainActivity.sendCustomCommandInThread(keySend, 0X0F, 0, null,
                                    "亮度（152）");

                            break;
                        default:
                            break;
                    }
                    saveRecord();

                }
            }
        }).start();
    }

    /**
     * 保存记录数据
     */
    public static void saveRecord() {
        // Reads star, color and brightness with defaults -1, -1 and 1, then saves or updates one
        // LightRecordForSleep for the activity's id; it needs the static activity to have been set
        // by a constructor.
        int starNum = (int) Preferences.getValue(activity, SleepLightStarNum, -1);
        int ColorNum = (int) Preferences.getValue(activity, SleepLightColorSelected, -1);
        int level = (int) Preferences.getValue(activity, SleepLightBrightnessSelected, 1);

        LightRecordForSleep lightRecordForSleep = new LightRecordForSleep(activity.id, starNum, ColorNum, level);
        try {
            MainApplication.dbUtils.saveOrUpdate(lightRecordForSleep);

        } catch (DbException e) {
            // Database failures are only logged, and the brightness command already sent is not
            // undone.
            e.printStackTrace();
        }
    }

}
