/*
 * Shows a popup that lets the user pick one of seven light-colour icons and one of three
 * brightness levels, and restores the last choices from Preferences when it opens. Each choice is
 * stored in Preferences and sent through MainActivity's BluzManager as a custom command on a
 * background thread. After that, saveRecord writes a LightRecordForSleep built from the stored
 * values. The host activity and the seven icon views are static fields assigned during
 * construction, so the static methods work only after a popup has been built, and they act on the
 * most recently built one.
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
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actions.ibluz.manager.BluzManagerData;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.media.voiceplayer.Preferences;
import com.evtetix.duoya.entity.LightRecordForSleep;
import com.evtetix.duoya.ui.activity.SleepMainActivity;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.exception.DbException;

import java.lang.ref.WeakReference;

/**
 * Also registers itself as the BluzManager custom-command listener, so device replies arrive in
 * onReady while this popup is the latest listener.
 */
public class SleepLightControlPopupWindowBack extends PopupWindow implements BluzManagerData.OnCustomCommandListener {
    /**
     * Inflated root view; the touch listener measures pop_layout inside it to decide whether a tap
     * fell outside the panel.
     */
    private View mMenuView;
    /**
     * Shared by every static method for Preferences access and for activity.id in saveRecord; the
     * constructor sets it before initView, because initViewAndLight already reads Preferences
     * through it.
     */
    public static SleepMainActivity activity = null;
    RadioButton color_control_rb_0;

    RadioButton color_control_rb_1;
    RadioButton color_control_rb_2;
    private RadioGroup radioGroup;
    /**
     * Colour value that whichColorSelect chooses and its worker thread sends; an input outside
     * 1..7 leaves it unchanged, so the previous value (0 before any choice) is sent again.
     */
    static int currColor = 0;
    /**
     * Preference key for the selected colour index 1..7; a missing value is read as 0 on restore
     * and as -1 in saveRecord.
     */
    public static final String SleepLightColorSelected = "SleepLightColorSelected";
    /**
     * Preference key for the brightness level 0..2; a missing value is read as 1 in both places.
     */
    public static final String SleepLightBrightnessSelected = "SleepLightBrightnessSelected";
    /**
     * Only read in this class, by saveRecord, with -1 when unset.
     */
    public static final String SleepLightStarNum = "SleepLightStarNum";

    /**
     * Static so that whichColorSelect and setLightColorUnselected can swap their on/un drawables
     * without an instance.
     */
    public static ImageView rd_1, rd_2, rd_3, rd_4, rd_5, rd_6, rd_7;
    public static final String sleepTimerRunning = "sleepTimerRunning";
    boolean sleepTimerSwitch = false;

    public SleepLightControlPopupWindowBack(SleepMainActivity mactivity, View.OnClickListener itemsOnClick) {
        // The activity serves as the popup's Context.
        super(mactivity);
        activity = mactivity;
        LayoutInflater inflater = (LayoutInflater) mactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the window's own width and height set below size the
        // content.
        mMenuView = inflater.inflate(R.layout.popup_sleep_light_control, null);
        initView(mMenuView, itemsOnClick);
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // ARGB with alpha 0xB0 (176 of 255) over black, giving a dimmed translucent background.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        // Returning true consumes every touch on the root view, so only the dismiss check below
        // reacts to it.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Example: if pop_layout starts at y=400 within the root, lifting a finger at
                // y=250 dismisses the popup, while lifting at y=500 does nothing here.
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
     * Looks up all views first, then wires listeners, then restores state; the restore step needs
     * the radio buttons to be found.
     */
    private void initView(final View mMenuView, View.OnClickListener itemsOnClick) {
        // 改位图颜色
        rd_1 = (ImageView) mMenuView.findViewById(R.id.rd_1);
        rd_2 = (ImageView) mMenuView.findViewById(R.id.rd_2);
        rd_3 = (ImageView) mMenuView.findViewById(R.id.rd_3);
        rd_4 = (ImageView) mMenuView.findViewById(R.id.rd_4);
        rd_5 = (ImageView) mMenuView.findViewById(R.id.rd_5);
        rd_6 = (ImageView) mMenuView.findViewById(R.id.rd_6);
        rd_7 = (ImageView) mMenuView.findViewById(R.id.rd_7);
        // All seven icons share the caller's listener, so the caller decides which colour was
        // picked, for example by calling whichColorSelect.
        rd_1.setOnClickListener(itemsOnClick);
        rd_2.setOnClickListener(itemsOnClick);
        rd_3.setOnClickListener(itemsOnClick);
        rd_4.setOnClickListener(itemsOnClick);
        rd_5.setOnClickListener(itemsOnClick);
        rd_6.setOnClickListener(itemsOnClick);
        rd_7.setOnClickListener(itemsOnClick);

        radioGroup = (RadioGroup) mMenuView.findViewById(R.id.color_control_radioGroup);

        // Registered before initViewAndLight calls setChecked, so restoring the saved level also
        // fires this listener, which resends the brightness and saves a record when the popup
        // opens.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
        // Without a manager no listener is set, and onReady is never called for this popup.
        if (MainActivity.mBluzManager != null) {
            MainActivity.mBluzManager.setOnCustomCommandListener(this);
        }
        // Must come after the radio buttons are looked up, since it calls setChecked on them.
        initViewAndLight();

    }


    @Override
    public void onReady(int what, int arg1, int arg2, byte[] obj) {
        // For the buildKey(0x05, 0x9d) reply, arg2 is boxed into a message with what 0 and posted
        // to a fresh MHandler that holds this popup only weakly; other keys do nothing here.
        if (what == com.actions.ibluz.manager.BluzManager.buildKey(0x05, 0x9d)) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = arg2;
            new MHandler(this).sendMessage(msg);
        } else if (what == com.actions.ibluz.manager.BluzManager.buildKey(0x05, 0x99)) {

        }
    }

    /**
     * 初始化页面UI  和 灯的控制
     */
    private void initViewAndLight() {
        // With nothing saved this is 0, which falls to the default branch of whichColorSelect:
        // every icon is off and currColor is sent unchanged.
        int whichColor = (int) Preferences.getValue(activity, SleepLightColorSelected, 0);
        whichColorSelect(whichColor);

        // With nothing saved the middle level (index 1) is checked.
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
     * Writes the index to Preferences before drawing, so the saveRecord call in the thread below
     * reads the new value. Example: whichColor 3 sets rd_3 to its _on drawable, sets the other six
     * to _un, sets currColor to 0x4242d1, and then sends it as arg2 under buildKey(0x04, 0x92).
     */
    public static void whichColorSelect(int whichColor) {
        Preferences.setValue(activity, SleepLightColorSelected, whichColor);
        switch (whichColor) {
            case 1:
                rd_1.setImageResource(R.drawable.bath_main_light_1_on);
                rd_2.setImageResource(R.drawable.bath_main_light_2_un);
                rd_3.setImageResource(R.drawable.bath_main_light_3_un);
                rd_4.setImageResource(R.drawable.bath_main_light_4_un);
                rd_5.setImageResource(R.drawable.bath_main_light_5_un);
                rd_6.setImageResource(R.drawable.bath_main_light_6_un);
                rd_7.setImageResource(R.drawable.bath_main_light_7_un);
                currColor = 0x00ff00;
                break;
            case 2:
                rd_1.setImageResource(R.drawable.bath_main_light_1_un);
                rd_2.setImageResource(R.drawable.bath_main_light_2_on);
                rd_3.setImageResource(R.drawable.bath_main_light_3_un);
                rd_4.setImageResource(R.drawable.bath_main_light_4_un);
                rd_5.setImageResource(R.drawable.bath_main_light_5_un);
                rd_6.setImageResource(R.drawable.bath_main_light_6_un);
                rd_7.setImageResource(R.drawable.bath_main_light_7_un);
                currColor = 0x000aff;
                break;
            case 3:
                rd_1.setImageResource(R.drawable.bath_main_light_1_un);
                rd_2.setImageResource(R.drawable.bath_main_light_2_un);
                rd_3.setImageResource(R.drawable.bath_main_light_3_on);
                rd_4.setImageResource(R.drawable.bath_main_light_4_un);
                rd_5.setImageResource(R.drawable.bath_main_light_5_un);
                rd_6.setImageResource(R.drawable.bath_main_light_6_un);
                rd_7.setImageResource(R.drawable.bath_main_light_7_un);
                currColor = 0x4242d1;
                break;
            case 4:
                rd_1.setImageResource(R.drawable.bath_main_light_1_un);
                rd_2.setImageResource(R.drawable.bath_main_light_2_un);
                rd_3.setImageResource(R.drawable.bath_main_light_3_un);
                rd_4.setImageResource(R.drawable.bath_main_light_4_on);
                rd_5.setImageResource(R.drawable.bath_main_light_5_un);
                rd_6.setImageResource(R.drawable.bath_main_light_6_un);
                rd_7.setImageResource(R.drawable.bath_main_light_7_un);
                currColor = 0x000aff;
                break;
            case 5:
                rd_1.setImageResource(R.drawable.bath_main_light_1_un);
                rd_2.setImageResource(R.drawable.bath_main_light_2_un);
                rd_3.setImageResource(R.drawable.bath_main_light_3_un);
                rd_4.setImageResource(R.drawable.bath_main_light_4_un);
                rd_5.setImageResource(R.drawable.bath_main_light_5_on);
                rd_6.setImageResource(R.drawable.bath_main_light_6_un);
                rd_7.setImageResource(R.drawable.bath_main_light_7_un);
                currColor = 0x0055ff;
                break;
            case 6:
                rd_1.setImageResource(R.drawable.bath_main_light_1_un);
                rd_2.setImageResource(R.drawable.bath_main_light_2_un);
                rd_3.setImageResource(R.drawable.bath_main_light_3_un);
                rd_4.setImageResource(R.drawable.bath_main_light_4_un);
                rd_5.setImageResource(R.drawable.bath_main_light_5_un);
                rd_6.setImageResource(R.drawable.bath_main_light_6_on);
                rd_7.setImageResource(R.drawable.bath_main_light_7_un);
                currColor = 0xff1eff;
                break;
            case 7:
                rd_1.setImageResource(R.drawable.bath_main_light_1_un);
                rd_2.setImageResource(R.drawable.bath_main_light_2_un);
                rd_3.setImageResource(R.drawable.bath_main_light_3_un);
                rd_4.setImageResource(R.drawable.bath_main_light_4_un);
                rd_5.setImageResource(R.drawable.bath_main_light_5_un);
                rd_6.setImageResource(R.drawable.bath_main_light_6_un);
                rd_7.setImageResource(R.drawable.bath_main_light_7_on);
                currColor = 0xffffff;
                break;
            default:
                rd_1.setImageResource(R.drawable.bath_main_light_1_un);
                rd_2.setImageResource(R.drawable.bath_main_light_2_un);
                rd_3.setImageResource(R.drawable.bath_main_light_3_un);
                rd_4.setImageResource(R.drawable.bath_main_light_4_un);
                rd_5.setImageResource(R.drawable.bath_main_light_5_un);
                rd_6.setImageResource(R.drawable.bath_main_light_6_un);
                rd_7.setImageResource(R.drawable.bath_main_light_7_un);
                break;
        }
        // The command send and the database write run on a new thread instead of the caller's
        // thread; the record is saved only after the send call returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //灯的变色
                int keyColorSend = com.actions.ibluz.manager.BluzManager.buildKey(0x04, 0x92);
                MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, currColor, new byte[]{0x01}, "变色（146）");
                saveRecord();

            }
        }).start();
    }

    /**
     * 将指定的灯颜色按钮设为未选中
     */
    public static void setLightColorUnselected(int currColorBarViewId) {
        // Resets only the icon whose view id is passed; ids other than rd_1..rd_7 are ignored, and
        // neither Preferences nor the device is touched.
        switch (currColorBarViewId) {
            case R.id.rd_1:
                rd_1.setImageResource(R.drawable.bath_main_light_1_un);
                break;
            case R.id.rd_2:
                rd_2.setImageResource(R.drawable.bath_main_light_2_un);
                break;
            case R.id.rd_3:
                rd_3.setImageResource(R.drawable.bath_main_light_3_un);
                break;
            case R.id.rd_4:
                rd_4.setImageResource(R.drawable.bath_main_light_4_un);
                break;
            case R.id.rd_5:
                rd_5.setImageResource(R.drawable.bath_main_light_5_un);
                break;
            case R.id.rd_6:
                rd_6.setImageResource(R.drawable.bath_main_light_6_un);
                break;
            case R.id.rd_7:
                rd_7.setImageResource(R.drawable.bath_main_light_7_un);
                break;
            default:
                break;
        }
    }

    /**
     * 设置灯的亮度
     */
    public static void setLightBright(final SleepMainActivity activity, final int lightBright) {
        // The Preferences write, the command and the record write all run on one new thread, in
        // that order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When no manager exists only a toast is shown: the level is not stored and no
                // record is written.
                if (MainActivity.mBluzManager == null) {
                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.blue_tooth_un_useful));
                } else {
                    Preferences.setValue(activity, SleepLightBrightnessSelected, lightBright);
                    int keySend = com.actions.ibluz.manager.BluzManager.buildKey(0x04, 0x98);
                    // Level 0 sends 0x05, level 1 sends 0x0a and level 2 sends 0x0F as arg1 with
                    // arg2 0. Any other level is still stored and recorded, but no command is
                    // sent.
                    switch (lightBright) {
                        case 0:
                            MainActivity.sendCustomCommandInThread(keySend, 0x05, 0, null, "亮度（152）");
                            break;
                        case 1:
                            MainActivity.sendCustomCommandInThread(keySend, 0x0a, 0, null, "亮度（152）");
                            break;
                        case 2:
                            MainActivity.sendCustomCommandInThread(keySend, 0x0F, 0, null, "亮度（152）");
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
     * 保存睡眠时候的 设置记录
     */
    public static void saveRecord() {
        // The record reflects whatever is currently in Preferences, so callers store their new
        // value before calling; this method needs the static activity to be set.
        int starNum = (int) Preferences.getValue(activity, SleepLightStarNum, -1);
        int colorNum = (int) Preferences.getValue(activity, SleepLightColorSelected, -1);
        int level = (int) Preferences.getValue(activity, SleepLightBrightnessSelected, 1);
        LightRecordForSleep lightRecordForSleep = new LightRecordForSleep(activity.id, starNum, colorNum, level);
        try {
            // xUtils DbUtils saveOrUpdate inserts the entity or updates the row with the same id;
            // a DbException is only printed, so a failed write leaves no record and the caller is
            // not told.
            MainApplication.dbUtils.saveOrUpdate(lightRecordForSleep);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested handler that holds the popup through a WeakReference, so queued messages do
     * not keep the popup alive.
     */
    static class MHandler extends Handler {
        WeakReference<SleepLightControlPopupWindowBack> theClass;

        MHandler(SleepLightControlPopupWindowBack outClass) {
            theClass = new WeakReference<SleepLightControlPopupWindowBack>(outClass);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns null once the popup has been garbage-collected.
            SleepLightControlPopupWindowBack outClass = theClass.get();
            int what = msg.what;
        }
    }
}
