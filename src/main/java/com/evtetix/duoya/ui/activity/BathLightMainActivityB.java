/*
 * Drives a Bluetooth bath light from one screen: seven color buttons and two mode buttons send
 * custom commands through MainActivity's static senders, and their images mirror the chosen state.
 * On start, initComm registers the activity as the BluzManager custom command listener and asks
 * for the light's color mode. onReady receives the replies and hands them to MHandler, which
 * either restores a mode or asks for the current color and then restores that color.
 * currSelectColor holds the view id of the active button, so a second tap on that button sends the
 * matching off command. switchLightColor is the one place that repaints the color buttons,
 * restarts the spinning light image and stores the chosen color value.
 */
package com.evtetix.duoya.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.media.voiceplayer.Preferences;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;

/**
 * The pairing of rd_1 to rd_7 with their arg2 values appears in onClick, closeL, switchLightColor
 * and onReady. Changing one entry means changing all four, or a reply from the light would no
 * longer map back to its button.
 */
public class BathLightMainActivityB extends BaseActivity implements View.OnClickListener,
        BluzManagerData.OnCustomCommandListener {


    /**
     * Large light image: switchLightColor swaps its picture per color and starts operatingAnim on
     * it each time.
     */
    @ViewInject(R.id.iv_light)
    ImageView iv_light;
    /**
     * rd_1 to rd_7 are the color buttons; rd_n is the button that switchLightColor(n) shows as
     * selected.
     */
    @ViewInject(R.id.rd_1)
    ImageView rd_1;
    @ViewInject(R.id.rd_2)
    ImageView rd_2;
    @ViewInject(R.id.rd_3)
    ImageView rd_3;
    @ViewInject(R.id.rd_4)
    ImageView rd_4;
    @ViewInject(R.id.rd_5)
    ImageView rd_5;
    @ViewInject(R.id.rd_6)
    ImageView rd_6;
    @ViewInject(R.id.rd_7)
    ImageView rd_7;
    /**
     * rd_1_0 and rd_1_1 are the mode buttons, sent with arg1 0x01 (free change) and 0x02 (flash).
     */
    @ViewInject(R.id.rd_1_0)
    ImageView rd_1_0;
    @ViewInject(R.id.rd_1_1)
    ImageView rd_1_1;

    /**
     * Rotation loaded in initComm with a linear interpolator; it is null until initComm runs.
     */
    Animation operatingAnim = null;
    int colorChangeModel = 0;//默认没模式状态
    int colorValue = 0;//默认颜色
    int changeMOdel = 0;
    /**
     * View id of the selected button, or 0 for none; set by taps and by color or mode replies in
     * onReady and MHandler.
     */
    int currSelectColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_bath_ligth_main, R.mipmap.back_btn_sleep);
        ViewUtils.inject(this);
        initComm();
    }

    @Override
    public void initComm() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.include);
        titleLayout.setBackgroundColor(Color.parseColor("#15ABEC"));
        title_center_tv.setText("洗澡彩灯");
        title_center_tv.setTextColor(Color.parseColor("#FFFFFF"));
        title_left_iv.setVisibility(View.VISIBLE);
        // The animation is loaded before the Bluetooth check, so it exists even when the method
        // returns early.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_bath_light);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // Without a manager no listener is registered, so onReady never fires and the buttons keep
        // their layout images.
        if (MainActivity.mBluzManager == null) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(
                    R.string.blue_tooth_un_useful));
            return;
        } else {
            // The listener is registered before the query is sent, so the reply reaches onReady.
            MainActivity.mBluzManager.setOnCustomCommandListener(this);
            //查询当前灯变色模式
            int keySendColorModel = BluzManager.buildKey(3, 0x92);
            // Query with key type 3 and code 0x92; the answer is recognised in onReady as
            // buildKey(5, 0x92), with the mode in arg2.
            MainActivity.sendCustomCommandInThread(
                    keySendColorModel, keySendColorModel,
                    0, null, "查询灯变色模式（146）");
        }
    }

    /**
     * Toggles a choice: tapping the selected button sends its off command, and tapping any other
     * button selects it and sends its on command.
     */
    @Override
    @OnClick({R.id.rd_1, R.id.rd_2, R.id.rd_3, R.id.rd_4, R.id.rd_5, R.id.rd_6, R.id.rd_7, R.id.rd_1_0, R.id.rd_1_1})
    public void onClick(View v) {
        if (MainActivity.mBluzManager == null) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(
                    R.string.blue_tooth_un_useful));
            return;
        } else {
            int keyCmdTypeLightOn = BluzManager.buildKey(4, 0x91);
            // Android view ids are nonzero, so the initial 0 never matches and the first tap
            // always takes the else branch. For example, tapping rd_3 sends payload {1}; tapping
            // rd_3 again lands here, resets to 0 and has closeL send payload {0}.
            if (v.getId() == currSelectColor) {//选中颜色后再次点击关灯
                currSelectColor = 0;
                rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                iv_light.setImageResource(R.mipmap.bath_main_light_0);
                iv_light.startAnimation(operatingAnim);
                rd_1_0.setImageResource(R.drawable.radio_button_un);
                rd_1_1.setImageResource(R.drawable.radio_button_un);
                // The tapped id equals the selection that was just cleared, so closeL turns off
                // exactly the color or mode that was on.
                closeL(v.getId());
            } else {
                currSelectColor = v.getId();
                // Mode buttons go through modelChange, which sends from a worker thread; color
                // buttons send directly on the click thread below.
                if (v.getId() == R.id.rd_1_0 || v.getId() == R.id.rd_1_1) {//区分是普通开灯还是变色模式
                    modelChange(v);
                } else {
                    // Picking a plain color leaves any mode, so both mode images go back to
                    // unselected.
                    rd_1_0.setImageResource(R.drawable.radio_button_un);
                    rd_1_1.setImageResource(R.drawable.radio_button_un);
                    // Key type 4 with code 0x92. arg1 0 marks a plain color, unlike the 0x01 and
                    // 0x02 mode values. arg2 is the button's color value, and payload {1} means
                    // on, where closeL uses {0}.
                    int keyColorSend = BluzManager.buildKey(4, 0x92);
                    switch (v.getId()) {
                        case R.id.rd_1:
                            switchLightColor(1);
                            MainActivity.sendCustomCommandNotInThread(
                                    keyColorSend, 0, 0x0AFF, new byte[]{1}, "RED（146）");
                            break;
                        case R.id.rd_2:
                            switchLightColor(2);
                            MainActivity.sendCustomCommandNotInThread(
                                    keyColorSend, 0, 0xFF00, new byte[]{1}, "ORANGE（146）");
                            break;
                        case R.id.rd_3:
                            switchLightColor(3);
                            MainActivity.sendCustomCommandNotInThread(
                                    keyColorSend, 0, 0x55FF, new byte[]{1}, "YELLOW（146）");
                            break;
                        case R.id.rd_4:
                            switchLightColor(4);
                            MainActivity.sendCustomCommandNotInThread(
                                    keyColorSend, 0, 0xFFFFFF, new byte[]{1}, "GREEN（146）");
                            break;
                        case R.id.rd_5:
                            switchLightColor(5);
                            MainActivity.sendCustomCommandNotInThread(
                                    keyColorSend, 0, 0xFF7D, new byte[]{1}, "L_GREEN（146）");
                            break;
                        case R.id.rd_6:
                            switchLightColor(6);
                            MainActivity.sendCustomCommandNotInThread(
                                    keyColorSend, 0, 0xFF1EFF, new byte[]{1}, "BLUE（146）");
                            break;
                        case R.id.rd_7:
                            switchLightColor(7);
                            MainActivity.sendCustomCommandNotInThread(
                                    keyColorSend, 0, 0xFFA5FF, new byte[]{1}, "PURPLE（146）");
                            break;
                    }
                }
            }
        }
    }

    //关闭灯
    private void closeL(int id) {
        // Repeats each on command from onClick and modelChange with the same key, arg1 and arg2
        // but payload {0}; that byte is what turns the choice off. An id outside the nine buttons
        // sends nothing.
        int keyColorSend = BluzManager.buildKey(4, 0x92);
        switch (id) {
            case R.id.rd_1_0:
                MainActivity.sendCustomCommandNotInThread(
                        keyColorSend, 0x01, (byte) 0x00, new byte[]{0}, "自由变换（146）");
                break;
            case R.id.rd_1_1:
                MainActivity.sendCustomCommandNotInThread(
                        keyColorSend, 0x02, (byte) 0x00, new byte[]{0}, "闪烁（146）");
                break;
            case R.id.rd_1:
                MainActivity.sendCustomCommandNotInThread(
                        keyColorSend, 0, 0x0AFF, new byte[]{0}, "RED（146）");
                break;
            case R.id.rd_2:
                MainActivity.sendCustomCommandNotInThread(
                        keyColorSend, 0, 0xFF00, new byte[]{0}, "ORANGE（146）");
                break;
            case R.id.rd_3:
                MainActivity.sendCustomCommandNotInThread(
                        keyColorSend, 0, 0x55FF, new byte[]{0}, "YELLOW（146）");
                break;
            case R.id.rd_4:
                MainActivity.sendCustomCommandNotInThread(
                        keyColorSend, 0, 0xFFFFFF, new byte[]{0}, "GREEN（146）");
                break;
            case R.id.rd_5:
                MainActivity.sendCustomCommandNotInThread(
                        keyColorSend, 0, 0xFF7D, new byte[]{0}, "L_GREEN（146）");
                break;
            case R.id.rd_6:
                MainActivity.sendCustomCommandNotInThread(
                        keyColorSend, 0, 0xFF1EFF, new byte[]{0}, "BLUE（146）");
                break;
            case R.id.rd_7:
                MainActivity.sendCustomCommandNotInThread(
                        keyColorSend, 0, 0xFFA5FF, new byte[]{0}, "PURPLE（146）");
                break;
        }
    }

    //切换状态时界面的更改
    private void modelChange(final View v) {
        // The send runs on a new thread while the image changes are posted to the UI thread, so
        // the click handler returns before the Bluetooth call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the two mode ids have cases; any other view does nothing here.
                switch (v.getId()) {
                    case R.id.rd_1_0:
                        // switchLightColor(0) clears the color buttons and shows the neutral light
                        // image. Inside this UI runnable, runOnUiThread runs it at once rather
                        // than posting it later.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switchLightColor(0);
                                rd_1_0.setImageResource(R.drawable.radio_button_on);
                                rd_1_1.setImageResource(R.drawable.radio_button_un);
                            }
                        });
                        int keySendColorModel1 = BluzManager.buildKey(4, 0x92);
                        MainActivity.sendCustomCommandNotInThread(
                                keySendColorModel1, 0x01, (byte) 0x00, new byte[]{1}, "自由变换（146）");
                        break;
                    case R.id.rd_1_1:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switchLightColor(0);
                                rd_1_0.setImageResource(R.drawable.radio_button_un);
                                rd_1_1.setImageResource(R.drawable.radio_button_on);
                                // The light_shanshuo_display_tip hint appears only when
                                // MainActivity.isPlaying() returns false; the flash command is
                                // sent either way.
                                if (!MainActivity.isPlaying())
                                    ToastUtil.showToast(getApplicationContext(),
                                            getResources().getString(R.string.light_shanshuo_display_tip));
                            }
                        });
                        int keySendColorModel2 = BluzManager.buildKey(4, 0x92);
                        MainActivity.sendCustomCommandNotInThread(
                                keySendColorModel2, 0x02, (byte) 0x00, new byte[]{1}, "闪烁（146）");
                        break;
                }
            }
        }).start();
    }

    //切换界面
    private void switchLightColor(final int colorNum) {
        // Can be called from any thread, because Activity.runOnUiThread runs the body at once on
        // the UI thread and posts it there from elsewhere. Cases 1 to 7 select one color button; 0
        // or any other value clears them all.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (colorNum) {
                    case 1:
                        rd_1.setImageResource(R.mipmap.bath_main_light_1_on);
                        rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                        rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                        rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                        rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                        rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                        rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                        iv_light.setImageResource(R.mipmap.bath_main_light_1);
                        iv_light.startAnimation(operatingAnim);
                        // The stored value is the same arg2 that onClick sends for this button,
                        // under the key bathLastSelectColor.
                        Preferences.setValue(BathLightMainActivityB.this, "bathLastSelectColor", 0x0AFF);
                        break;
                    case 2:
                        rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                        rd_2.setImageResource(R.mipmap.bath_main_light_2_on);
                        rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                        rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                        rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                        rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                        rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                        iv_light.setImageResource(R.mipmap.bath_main_light_2);
                        iv_light.startAnimation(operatingAnim);
                        Preferences.setValue(BathLightMainActivityB.this, "bathLastSelectColor", 0xFF00);
                        break;
                    case 3:
                        rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                        rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                        rd_3.setImageResource(R.mipmap.bath_main_light_3_on);
                        rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                        rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                        rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                        rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                        iv_light.setImageResource(R.mipmap.bath_main_light_3);
                        iv_light.startAnimation(operatingAnim);
                        Preferences.setValue(BathLightMainActivityB.this, "bathLastSelectColor", 0x55FF);
                        break;
                    case 4:
                        rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                        rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                        rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                        rd_4.setImageResource(R.mipmap.bath_main_light_4_on);
                        rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                        rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                        rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                        iv_light.setImageResource(R.mipmap.bath_main_light_4);
                        iv_light.startAnimation(operatingAnim);
                        Preferences.setValue(BathLightMainActivityB.this, "bathLastSelectColor", 0xFFFFFF);
                        break;
                    case 5:
                        rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                        rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                        rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                        rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                        rd_5.setImageResource(R.mipmap.bath_main_light_5_on);
                        rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                        rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                        iv_light.setImageResource(R.mipmap.bath_main_light_5);
                        iv_light.startAnimation(operatingAnim);
                        Preferences.setValue(BathLightMainActivityB.this, "bathLastSelectColor", 0xFF7D);
                        break;
                    case 6:
                        rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                        rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                        rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                        rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                        rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                        rd_6.setImageResource(R.mipmap.bath_main_light_6_on);
                        rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                        iv_light.setImageResource(R.mipmap.bath_main_light_6);
                        iv_light.startAnimation(operatingAnim);
                        Preferences.setValue(BathLightMainActivityB.this, "bathLastSelectColor", 0xFF1EFF);
                        break;
                    case 7:
                        rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                        rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                        rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                        rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                        rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                        rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                        rd_7.setImageResource(R.mipmap.bath_main_light_7_on);
                        iv_light.setImageResource(R.mipmap.bath_main_light_7);
                        iv_light.startAnimation(operatingAnim);
                        Preferences.setValue(BathLightMainActivityB.this, "bathLastSelectColor", 0xFFA5FF);
                        break;
                    // Reached with 0 from the mode paths. Nothing is written to Preferences here,
                    // so the last stored color survives a switch to a mode.
                    default:
                        rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                        rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                        rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                        rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                        rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                        rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                        rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                        iv_light.setImageResource(R.mipmap.bath_main_light_0);
                        iv_light.startAnimation(operatingAnim);
                        break;
                }
            }
        });
    }

    /**
     * Toggles only the seven color buttons; rd_1_0 and rd_1_1 keep their enabled state.
     */
    public void setColorSelectViewEnabled(boolean isEnable) {
        rd_1.setEnabled(isEnable);
        rd_2.setEnabled(isEnable);
        rd_3.setEnabled(isEnable);
        rd_4.setEnabled(isEnable);
        rd_5.setEnabled(isEnable);
        rd_6.setEnabled(isEnable);
        rd_7.setEnabled(isEnable);
    }

    /**
     * Handles two replies: the mode answer to initComm's query and the color answer to MHandler's
     * query. Other keys are ignored.
     */
    @Override
    public void onReady(int what, int arg1, int arg2, byte[] obj) {
        // 查询灯变色模式（146）
        if (what == BluzManager.buildKey(5, 0x92)) {

            // arg2 carries the mode and is boxed into msg.obj; MHandler case 0 unboxes it.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = arg2;
            // A fresh MHandler per reply; Handler's no-argument constructor binds it to the Looper
            // of the thread calling onReady, where handleMessage then runs.
            new MHandler(this).sendMessage(msg);
        } else if (what == BluzManager.buildKey(5, 0x90)) {
            Message msg = new Message();
            msg.what = 1;
            // Maps the color value back to its button index and id. For example, arg2 0x55FF gives
            // obj 3 and currSelectColor rd_3, so a later tap on rd_3 turns that color off.
            switch (arg2) {
                case 0x0AFF:
                    msg.obj = 1;
                    currSelectColor = R.id.rd_1;
                    break;
                case 0xFF00:
                    msg.obj = 2;
                    currSelectColor = R.id.rd_2;
                    break;
                case 0x55FF:
                    msg.obj = 3;
                    currSelectColor = R.id.rd_3;
                    break;
                case 0xFFFFFF:
                    msg.obj = 4;
                    currSelectColor = R.id.rd_4;
                    break;
                case 0xFF7D:
                    msg.obj = 5;
                    currSelectColor = R.id.rd_5;
                    break;
                case 0xFF1EFF:
                    msg.obj = 6;
                    currSelectColor = R.id.rd_6;
                    break;
                case 0xFFA5FF:
                    msg.obj = 7;
                    currSelectColor = R.id.rd_7;
                    break;
                // An unknown value clears the selection and posts nothing, so the screen keeps its
                // current images.
                default:
                    msg.obj = null;
                    currSelectColor = 0;
                    break;
            }
            // Only a recognised color reaches MHandler case 1, which unboxes obj as an int.
            if (msg.obj != null) {
                new MHandler(this).sendMessage(msg);
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so a pending message does not keep a strong
     * reference to it.
     */
    static class MHandler extends Handler {
        WeakReference<BathLightMainActivityB> outerClass;

        MHandler(BathLightMainActivityB activity) {
            outerClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Both cases read fields of the activity through this reference.
            BathLightMainActivityB theClass = outerClass.get();
            switch (msg.what) {
                case 0:
                    // Mode 1 restores free change, mode 2 restores flash, and any other value
                    // means no mode, so the current color is queried instead.
                    int model = (int) msg.obj;
                    if (model == 1) {//自由变色
                        theClass.switchLightColor(0);
                        theClass.rd_1_0.setImageResource(R.drawable.radio_button_on);
                        theClass.rd_1_1.setImageResource(R.drawable.radio_button_un);
                        // Marking rd_1_0 as selected makes the next tap on it send the free-change
                        // off command.
                        theClass.currSelectColor = R.id.rd_1_0;
                        int keySendColorModel1 = BluzManager.buildKey(4, 0x92);
                        // Sends the same on command as modelChange, with payload {1}, for the mode
                        // the light reported.
                        MainActivity.sendCustomCommandNotInThread(
                                keySendColorModel1, 0x01, (byte) 0x00, new byte[]{1}, "自由变换（146）");
                    } else if (model == 2) {//闪烁
                        theClass.switchLightColor(0);
                        theClass.rd_1_0.setImageResource(R.drawable.radio_button_un);
                        theClass.rd_1_1.setImageResource(R.drawable.radio_button_on);
                        // Marking rd_1_1 as selected makes the next tap on it send the flash off
                        // command.
                        theClass.currSelectColor = R.id.rd_1_1;
                        if (!MainActivity.isPlaying())
                            ToastUtil.showToast(theClass, theClass.getString(R.string.light_shanshuo_display_tip));
                        int keySendColorModel2 = BluzManager.buildKey(4, 0x92);
                        MainActivity.sendCustomCommandNotInThread(
                                keySendColorModel2, 0x02, (byte) 0x00, new byte[]{1}, "闪烁（146）");
                    } else {//无变色模式时查询当前颜色
                        // With no mode running, both mode buttons show unselected while the color
                        // query is out.
                        theClass.rd_1_0.setImageResource(R.drawable.radio_button_un);
                        theClass.rd_1_1.setImageResource(R.drawable.radio_button_un);
                        //查询当前灯光的颜色
                        int keySendColor = BluzManager.buildKey(3, 0x90);
                        // The answer comes back to onReady as buildKey(5, 0x90), which maps arg2
                        // to a button and posts case 1.
                        MainActivity.sendCustomCommandInThread(
                                keySendColor, keySendColor, 0xFF1EFF, null, "查询当前颜色（144）");

                    }
                    break;
                case 1:
                    // colorNum is 1 to 7, as set in onReady; its button id was already stored in
                    // currSelectColor there.
                    int colorNum = (int) msg.obj;
                    // Repaints the reported color, then sends the light-on command (key type 4,
                    // code 0x91, arg1 1).
                    theClass.switchLightColor(colorNum);
                    // 开灯（145）
                    MainActivity.sendCustomCommandInThread(
                            BluzManager.buildKey(4, 0x91), 1, 0, null, "开灯（145）");
                    break;
            }
        }
    }
}
