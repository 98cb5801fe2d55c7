/*
 * Shows a popup where the user picks one of seven light colors or one of two light modes, and
 * keeps that choice in step with a Bluetooth device through custom commands. On creation it
 * registers itself as the device's command listener and asks the device for its current mode on a
 * background thread. Replies come back through onReady, which turns them into MHandler messages. A
 * mode reply of 1 or 2 selects that mode, any other mode reply starts a color query, and a known
 * color reply highlights that color and sends a turn-on command. Clicks send color or mode
 * commands, and clicking the item that is already selected clears every icon and sends the same
 * command with a zero flag byte. currSelectColor holds the view id of the current choice, or 0 for
 * none, and ties clicks to replies.
 */
package com.evtetix.duoya.comm.view.popupwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.media.voiceplayer.Preferences;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.welnevan.lib.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 灯光控制弹窗
 */

public class VoicePlayLightControlPopupWindow extends PopupWindow implements BluzManagerData.OnCustomCommandListener, View.OnClickListener {

    /**
     * Root view inflated from the popup layout; the touch listener looks up pop_layout inside it
     * to find where the panel starts.
     */
    private View mMenuView;
    /**
     * The seven color icons are static, so they are shared by all instances; each new popup
     * overwrites them in initView, and every highlight or clear acts on the popup built last.
     */
    public static ImageView rd_1, rd_2, rd_3, rd_4, rd_5, rd_6, rd_7;
    /**
     * Static host activity set by the constructor; it is the Context for preferences and toasts
     * and runs the icon updates posted by modelChange.
     */
    public static VoicePlayerMainActivity activity = null;
    /**
     * Mode icons: rd_1_0 sends mode 1 (labelled free change) and rd_1_1 sends mode 2 (labelled
     * flashing), each with arg2 0.
     */
    ImageView rd_1_0, rd_1_1;
    /**
     * View id of the selected color or mode icon, or 0 for none; set by replies, MHandler and
     * clicks, and compared in onClick to spot a second tap on the same item.
     */
    int currSelectColor = 0;

    public VoicePlayLightControlPopupWindow(VoicePlayerMainActivity mactivity) {
        super(mactivity);
        activity = mactivity;
        LayoutInflater inflater = (LayoutInflater) mactivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the size comes from the setWidth and setHeight calls below
        // and not from the layout root.
        mMenuView = inflater.inflate(R.layout.popup_voiceplay_light_control, null);
        // 初始化控件
        initView(mMenuView, this);

        // 设置弹窗的View
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // 0xb0000000 is ARGB black with alpha 0xb0, 176 of 255, so the screen behind the panel
        // shows through dimmed.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        // A release above the top of pop_layout dismisses the popup; for example, with the panel
        // top at 300 px a release at y=120 dismisses and one at y=450 does not. Returning true
        // consumes every touch on the root view.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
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

        //注册监听指令
        if (MainActivity.mBluzManager != null) {
            // Sets this popup as the manager's single custom-command listener, replacing any
            // earlier one; with no manager no replies reach onReady.
            MainActivity.mBluzManager.setOnCustomCommandListener(this);
        }

        //查询灯变色模式
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Mode query with key (3,146), passing the same key as both of the first two
                // arguments; the device's answer is handled in onReady under key (5,146).
                int keySendColorModel = BluzManager.buildKey(3, 146);
                MainActivity.sendCustomCommandInThread(keySendColorModel, keySendColorModel, 0, null, "查询灯变色模式（146）");
            }
        }).start();


    }

    /**
     * Finds the nine icons and registers this popup as the click listener of each, so onClick
     * tells them apart by view id.
     */
    private void initView(View mMenuView, View.OnClickListener itemsOnClick) {
        rd_1 = (ImageView) mMenuView.findViewById(R.id.rd_1);
        rd_2 = (ImageView) mMenuView.findViewById(R.id.rd_2);
        rd_3 = (ImageView) mMenuView.findViewById(R.id.rd_3);
        rd_4 = (ImageView) mMenuView.findViewById(R.id.rd_4);
        rd_5 = (ImageView) mMenuView.findViewById(R.id.rd_5);
        rd_6 = (ImageView) mMenuView.findViewById(R.id.rd_6);
        rd_7 = (ImageView) mMenuView.findViewById(R.id.rd_7);
        rd_1_0 = (ImageView) mMenuView.findViewById(R.id.rd_1_0);
        rd_1_1 = (ImageView) mMenuView.findViewById(R.id.rd_1_1);

        rd_1.setOnClickListener(this);
        rd_2.setOnClickListener(this);
        rd_3.setOnClickListener(this);
        rd_4.setOnClickListener(this);
        rd_5.setOnClickListener(this);
        rd_6.setOnClickListener(this);
        rd_7.setOnClickListener(this);

        rd_1_0.setOnClickListener(this);
        rd_1_1.setOnClickListener(this);
    }

    /**
     * Handles two reply keys and ignores all others; each handled reply builds a new MHandler and
     * sends it one message.
     */
    @Override
    public void onReady(int what, final int arg1, final int arg2, byte[] bytes) {

        // Mode reply: arg2 is forwarded unchanged as message 0, and MHandler decides between mode
        // 1, mode 2 or a color query.
        if (what == BluzManager.buildKey(5, 146)) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = arg2;
            new MHandler(VoicePlayLightControlPopupWindow.this).sendMessage(msg);

        } else if (what == BluzManager.buildKey(5, 144)) {
            // Color reply: arg2 is mapped to icon index 1 to 7 using the same values onClick sends
            // for rd_1 to rd_7. For example, arg2 65280 gives obj 2 and currSelectColor rd_2.
            Message msg = new Message();
            msg.what = 1;
            switch (arg2) {
                case 2815:
                    msg.obj = 1;
                    currSelectColor = R.id.rd_1;
                    break;
                case 65280:
                    msg.obj = 2;
                    currSelectColor = R.id.rd_2;
                    break;
                case 22015:
                    msg.obj = 3;
                    currSelectColor = R.id.rd_3;
                    break;
                case 16777215:
                    msg.obj = 4;
                    currSelectColor = R.id.rd_4;
                    break;
                case 65405:
                    msg.obj = 5;
                    currSelectColor = R.id.rd_5;
                    break;
                case 16719615:
                    msg.obj = 6;
                    currSelectColor = R.id.rd_6;
                    break;
                case 16754175:
                    msg.obj = 7;
                    currSelectColor = R.id.rd_7;
                    break;
                // An unknown value clears the selection but sends no message, so the icons keep
                // whatever they showed before.
                default:
                    msg.obj = null;
                    currSelectColor = 0;
                    break;
            }
            if (msg.obj != null) {
                new MHandler(VoicePlayLightControlPopupWindow.this).sendMessage(msg);
            }
        }
    }

    //灯光颜色切换
    private void switchLightColor(int colorNum) {
        // Lights only icon colorNum, sets the other six to off, and stores that color's device
        // value under "bathLastSelectColor". For example, 3 lights rd_3 and stores 22015. Passing
        // 0 or any value outside 1 to 7 turns all seven off and leaves the stored value alone.
        switch (colorNum) {
            case 1:
                rd_1.setImageResource(R.mipmap.bath_main_light_1_on);
                rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                Preferences.setValue(activity, "bathLastSelectColor", 2815);
                break;
            case 2:
                rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                rd_2.setImageResource(R.mipmap.bath_main_light_2_on);
                rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                Preferences.setValue(activity, "bathLastSelectColor", 65280);
                break;
            case 3:
                rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                rd_3.setImageResource(R.mipmap.bath_main_light_3_on);
                rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                Preferences.setValue(activity, "bathLastSelectColor", 22015);
                break;
            case 4:
                rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                rd_4.setImageResource(R.mipmap.bath_main_light_4_on);
                rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                Preferences.setValue(activity, "bathLastSelectColor", 16777215);
                break;
            case 5:
                rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                rd_5.setImageResource(R.mipmap.bath_main_light_5_on);
                rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                Preferences.setValue(activity, "bathLastSelectColor", 65405);
                break;
            case 6:
                rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                rd_6.setImageResource(R.mipmap.bath_main_light_6_on);
                rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                Preferences.setValue(activity, "bathLastSelectColor", 16719615);
                break;
            case 7:
                rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                rd_7.setImageResource(R.mipmap.bath_main_light_7_on);
                Preferences.setValue(activity, "bathLastSelectColor", 16754175);
                break;
            default:
                rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                break;
        }
    }

    /**
     * Holds the popup only through a weak reference so queued messages do not keep it alive.
     * Message 0 carries a mode reply and message 1 carries a color index.
     */
    static class MHandler extends Handler {
        WeakReference<VoicePlayLightControlPopupWindow> outerClass;

        MHandler(VoicePlayLightControlPopupWindow activity) {
            outerClass = new WeakReference<VoicePlayLightControlPopupWindow>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VoicePlayLightControlPopupWindow theClass = outerClass.get();
            switch (msg.what) {
                case 0:
                    // Mode 1 or 2 clears the color icons, marks the matching radio and records its
                    // id in currSelectColor. It then sends that mode back with key (4,146) and
                    // flag byte 1, the same command a click on that radio sends.
                    int model = (int) msg.obj;
                    if (model == 1) {
                        theClass.switchLightColor(0);
                        theClass.rd_1_0.setImageResource(R.drawable.radio_button_on);
                        theClass.rd_1_1.setImageResource(R.drawable.radio_button_un);
                        theClass.currSelectColor = R.id.rd_1_0;

                        int keySendColorModel1 = BluzManager.buildKey(4, 146);
                        MainActivity.sendCustomCommandNotInThread(keySendColorModel1, 1, 0, new byte[]{1}, "自由变换（146）");
                    } else if (model == 2) {
                        theClass.switchLightColor(0);
                        theClass.rd_1_0.setImageResource(R.drawable.radio_button_un);
                        theClass.rd_1_1.setImageResource(R.drawable.radio_button_on);
                        theClass.currSelectColor = R.id.rd_1_1;

                        int keySendColorModel2 = BluzManager.buildKey(4, 146);
                        MainActivity.sendCustomCommandNotInThread(keySendColorModel2, 2, 0, new byte[]{1}, "闪烁（146）");

                    } else {
                        // Neither known mode, so both radios are cleared and the color is queried
                        // with key (3,144); the answer comes back to onReady as key (5,144).
                        theClass.rd_1_0.setImageResource(R.drawable.radio_button_un);
                        theClass.rd_1_1.setImageResource(R.drawable.radio_button_un);

                        //查询当前颜色
                        int keySendColor = BluzManager.buildKey(3, 144);
                        MainActivity.sendCustomCommandInThread(keySendColor, keySendColor, 16719615, null, "查询当前颜色（144）");
                    }
                    break;
                case 1:
                    // Highlights the reported color, then sends the turn-on command with key
                    // (4,145) and arg 1 on a new thread.
                    final int colorNum = (int) msg.obj;
                    theClass.switchLightColor(colorNum);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //开灯
                            int keySwitch = BluzManager.buildKey(4, 145);
                            MainActivity.sendCustomCommandInThread(keySwitch, 1, 0, null, "开灯（145）");
                        }
                    }).start();
                    break;
            }
        }
    }

    /**
     * Every click first needs the shared Bluetooth manager; without it only a toast is shown and
     * neither icons nor selection change.
     */
    @Override
    public void onClick(View v) {
        if (MainActivity.mBluzManager == null) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.blue_tooth_un_useful));
        } else {
            int keySwitch = BluzManager.buildKey(4, 145);
            // Second tap on the selected item: it clears the selection, all nine icons and then
            // asks closeL to send that item's command with flag byte 0.
            if (v.getId() == currSelectColor) {
                currSelectColor = 0;
                rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
                rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
                rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
                rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
                rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
                rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
                rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
                rd_1_0.setImageResource(R.drawable.radio_button_un);
                rd_1_1.setImageResource(R.drawable.radio_button_un);
                closeL(v.getId());

            } else {
                // The new id is recorded before any command is sent, so a later tap on the same
                // icon counts as a second tap.
                currSelectColor = v.getId();
                if (v.getId() == R.id.rd_1_0 || v.getId() == R.id.rd_1_1) {
                    modelChange(v);
                } else {
                    // Picking a color clears both mode radios and sends key (4,146) with arg1 0,
                    // the color's value as arg2 and flag byte 1. For example, rd_4 lights icon 4,
                    // stores 16777215 and sends 16777215.
                    rd_1_0.setImageResource(R.drawable.radio_button_un);
                    rd_1_1.setImageResource(R.drawable.radio_button_un);
                    int keyColorSend = BluzManager.buildKey(4, 146);
                    switch (v.getId()) {
                        case R.id.rd_1:
                            switchLightColor(1);
                            MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 2815, new byte[]{1}, "RED（146）");
                            break;
                        case R.id.rd_2:
                            switchLightColor(2);
                            MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 65280, new byte[]{1}, "ORANGE（146）");
                            break;
                        case R.id.rd_3:
                            switchLightColor(3);
                            MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 22015, new byte[]{1}, "YELLOW（146）");
                            break;
                        case R.id.rd_4:
                            switchLightColor(4);
                            MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 16777215, new byte[]{1}, "GREEN（146）");
                            break;
                        case R.id.rd_5:
                            switchLightColor(5);
                            MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 65405, new byte[]{1}, "L_GREEN（146）");
                            break;
                        case R.id.rd_6:
                            switchLightColor(6);
                            MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 16719615, new byte[]{1}, "BLUE（146）");
                            break;
                        case R.id.rd_7:
                            switchLightColor(7);
                            MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 16754175, new byte[]{1}, "PURPLE（146）");
                            break;
                    }
                }
            }
        }
    }

    //关灯
    private void closeL(final int id) {
        // Mirrors the selection commands with flag byte 0: mode icons send their mode number with
        // arg2 0, and color icons send arg1 0 with their value. An id not listed sends nothing.
        int keyColorSend = BluzManager.buildKey(4, 146);
        switch (id) {
            case R.id.rd_1_0:
                MainActivity.sendCustomCommandNotInThread(keyColorSend, 1, 0, new byte[]{0}, "自由变换（146）");
                break;
            case R.id.rd_1_1:
                MainActivity.sendCustomCommandNotInThread(keyColorSend, 2, 0, new byte[]{0}, "闪烁（146）");
                break;
            case R.id.rd_1:
                MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 2815, new byte[]{0}, "RED（146）");
                break;
            case R.id.rd_2:
                MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 65280, new byte[]{0}, "ORANGE（146）");
                break;
            case R.id.rd_3:
                MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 22015, new byte[]{0}, "YELLOW（146）");
                break;
            case R.id.rd_4:
                MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 16777215, new byte[]{0}, "GREEN（146）");
                break;
            case R.id.rd_5:
                MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 65405, new byte[]{0}, "L_GREEN（146）");
                break;
            case R.id.rd_6:
                MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 16719615, new byte[]{0}, "BLUE（146）");
                break;
            case R.id.rd_7:
                MainActivity.sendCustomCommandNotInThread(keyColorSend, 0, 16754175, new byte[]{0}, "PURPLE（146）");
                break;
        }
    }

    //模式切换
    private void modelChange(final View v) {
        // Runs on a new thread; the icon changes are posted to the activity's UI thread while the
        // mode command is sent from this worker thread right after posting, so the send and the
        // icon update happen in no fixed order. For example, rd_1_1 marks the flashing radio and
        // sends mode 2 with flag byte 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (v.getId()) {
                    case R.id.rd_1_0:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switchLightColor(0);
                                rd_1_0.setImageResource(R.drawable.radio_button_on);
                                rd_1_1.setImageResource(R.drawable.radio_button_un);
                            }
                        });
                        int keySendColorModel1 = BluzManager.buildKey(4, 146);
                        MainActivity.sendCustomCommandNotInThread(keySendColorModel1, 1, 0, new byte[]{1}, "自由变换（146）");
                        break;
                    case R.id.rd_1_1:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switchLightColor(0);
                                rd_1_0.setImageResource(R.drawable.radio_button_un);
                                rd_1_1.setImageResource(R.drawable.radio_button_on);
                            }
                        });
                        int keySendColorModel2 = BluzManager.buildKey(4, 146);
                        MainActivity.sendCustomCommandNotInThread(keySendColorModel2, 2, 0, new byte[]{1}, "闪烁（146）");
                        break;
                }
            }
        }).start();

    }
}
