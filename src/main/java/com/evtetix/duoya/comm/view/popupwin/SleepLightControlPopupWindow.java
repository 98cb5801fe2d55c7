/*
 * Bottom popup that controls a sleep light through seven color icons and a three-level brightness
 * radio group. The constructor inflates the layout, stores the icons and the owning activity in
 * static fields, then restores the saved color and brightness from Preferences. whichColorSelect
 * saves a color index, swaps the icon images and sets currColor. setLightBright saves a level and
 * sends a brightness command to the device on a worker thread. Both end in saveRecord, which
 * writes the three stored values to the database, so a popup must be constructed before any static
 * method is called.
 */
package com.evtetix.duoya.comm.view.popupwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actions.ibluz.manager.BluzManager;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.media.voiceplayer.Preferences;
import com.evtetix.duoya.entity.LightRecordForSleep;
import com.evtetix.duoya.ui.activity.SleepMainActivity;
import com.evtetix.lib.util.HToastUtil;
import com.lidroid.xutils.exception.DbException;

public class SleepLightControlPopupWindow extends PopupWindow {

	/**
	 * Each constructor call overwrites this, so the static methods act for the most recently
	 * opened popup's activity; saveRecord reads its id and Preferences use it as context.
	 */
	public static SleepMainActivity activity = null;
	/**
	 * Set by whichColorSelect for indexes 1 to 7; any other index keeps the previous value.
	 */
	static int currColor = 0;
	/**
	 * Preference keys. This class reads the star count but never writes it; a color index of 1 to
	 * 7 lights one of rd_1..rd_7; the brightness level is 0, 1 or 2.
	 */
	public static final String SleepLightStarNum = "SleepLightStarNum";
	public static final String SleepLightColorSelected = "SleepLightColorSelected";
	public static final String SleepLightBrightnessSelected = "SleepLightBrightnessSelected";
	public static final String sleepTimerRunning = "sleepTimerRunning";
	/**
	 * itemsOnClick receives the clicks on the seven color icons; this class does not handle those
	 * clicks itself.
	 */
	public SleepLightControlPopupWindow(SleepMainActivity mactivity, View.OnClickListener itemsOnClick) {
		super(mactivity);
		activity = mactivity;
		LayoutInflater inflater = (LayoutInflater) mactivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_sleep_light_control, null);
		initView(mMenuView, itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// 点击弹窗内容区域以上时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The top of pop_layout is measured inside the content view, so lifting a finger
				// above the visible panel dismisses the popup; returning true consumes every touch
				// that reaches this view.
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

	private View mMenuView;
	private RadioGroup radioGroup;

	RadioButton color_control_rb_0;// 暗
	RadioButton color_control_rb_1;// 中
	RadioButton color_control_rb_2;// 亮
	/**
	 * Static so that the static color methods can update the icons; each new popup replaces them
	 * with its own views.
	 */
	public static ImageView rd_1;
	public static ImageView rd_2;
	public static ImageView rd_3;
	public static ImageView rd_4;
	public static ImageView rd_5;
	public static ImageView rd_6;
	public static ImageView rd_7;

	boolean sleepTimerSwitch = false;

	private void initView(View mMenuView, View.OnClickListener itemsOnClick) {

		rd_1 = (ImageView) mMenuView.findViewById(R.id.rd_1);
		rd_2 = (ImageView) mMenuView.findViewById(R.id.rd_2);
		rd_3 = (ImageView) mMenuView.findViewById(R.id.rd_3);
		rd_4 = (ImageView) mMenuView.findViewById(R.id.rd_4);
		rd_5 = (ImageView) mMenuView.findViewById(R.id.rd_5);
		rd_6 = (ImageView) mMenuView.findViewById(R.id.rd_6);
		rd_7 = (ImageView) mMenuView.findViewById(R.id.rd_7);

		rd_1.setOnClickListener(itemsOnClick);
		rd_2.setOnClickListener(itemsOnClick);
		rd_3.setOnClickListener(itemsOnClick);
		rd_4.setOnClickListener(itemsOnClick);
		rd_5.setOnClickListener(itemsOnClick);
		rd_6.setOnClickListener(itemsOnClick);
		rd_7.setOnClickListener(itemsOnClick);

		radioGroup = (RadioGroup) mMenuView
				.findViewById(R.id.color_control_radioGroup);

		// This listener is attached before initViewAndLight checks a button, so opening the popup
		// fires it once with the saved level and resends that level to the device through
		// setLightBright.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				switch (checkedId) {
				case R.id.color_control_rb_0:
					SleepLightControlPopupWindow.setLightBright(activity, 0);
					break;
				case R.id.color_control_rb_1:
					SleepLightControlPopupWindow.setLightBright(activity, 1);
					break;
				case R.id.color_control_rb_2:
					SleepLightControlPopupWindow.setLightBright(activity, 2);
					break;
				default:
					break;
				}
			}
		});

		color_control_rb_0 = (RadioButton) mMenuView
				.findViewById(R.id.color_control_rb_0);
		color_control_rb_1 = (RadioButton) mMenuView
				.findViewById(R.id.color_control_rb_1);
		color_control_rb_2 = (RadioButton) mMenuView
				.findViewById(R.id.color_control_rb_2);
		


		// 灯的相关设置,如果未初始化则初始化for sp读取
		initViewAndLight();

	}

	/**
	 * Runs while the popup is being built. A missing color reads as 0, which whichColorSelect
	 * stores back and shows with no icon lit. A missing level reads as 1. Example: a stored level
	 * of 2 checks color_control_rb_2, and the group listener then calls setLightBright(activity,
	 * 2).
	 */
	private void initViewAndLight() {
		int whichColor = (int) Preferences.getValue(activity,
				SleepLightColorSelected, 0);
		whichColorSelect(whichColor);// 显示颜色，由SP获取
		
		int level = (int) Preferences.getValue(activity,
				SleepLightBrightnessSelected, 1);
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
	 * 选择对应的颜色并保存
	 * 
	 * @param whichColor
	 */
	public static void whichColorSelect(int whichColor) {
		// The index is stored before the switch, so an out-of-range value such as 0 or 8 is still
		// saved while all icons turn gray.
		Preferences.setValue(activity, SleepLightColorSelected, whichColor);
		switch (whichColor) {
		// Example: whichColorSelect(3) lights only rd_3 and sets currColor to 0x4242d1. Every case
		// sets all seven icons, so afterward exactly one icon is lit, or none.
		case 1:
			rd_1.setImageResource(R.drawable.bath_main_light_1_on);
			rd_2.setImageResource(R.drawable.bath_main_light_2_un);
			rd_3.setImageResource(R.drawable.bath_main_light_3_un);
			rd_4.setImageResource(R.drawable.bath_main_light_4_un);
			rd_5.setImageResource(R.drawable.bath_main_light_5_un);
			rd_6.setImageResource(R.drawable.bath_main_light_6_un);
			rd_7.setImageResource(R.drawable.bath_main_light_7_un);
			currColor = 0xff00;// 色阶
			break;
		case 2:
			rd_1.setImageResource(R.drawable.bath_main_light_1_un);
			rd_2.setImageResource(R.drawable.bath_main_light_2_on);
			rd_3.setImageResource(R.drawable.bath_main_light_3_un);
			rd_4.setImageResource(R.drawable.bath_main_light_4_un);
			rd_5.setImageResource(R.drawable.bath_main_light_5_un);
			rd_6.setImageResource(R.drawable.bath_main_light_6_un);
			rd_7.setImageResource(R.drawable.bath_main_light_7_un);
			currColor = 0x0aff;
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
			currColor = 0x0aff;
			break;
		case 5:
			rd_1.setImageResource(R.drawable.bath_main_light_1_un);
			rd_2.setImageResource(R.drawable.bath_main_light_2_un);
			rd_3.setImageResource(R.drawable.bath_main_light_3_un);
			rd_4.setImageResource(R.drawable.bath_main_light_4_un);
			rd_5.setImageResource(R.drawable.bath_main_light_5_on);
			rd_6.setImageResource(R.drawable.bath_main_light_6_un);
			rd_7.setImageResource(R.drawable.bath_main_light_7_un);
			currColor = 0x55ff;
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
		// 保存灯的设置记录
		new Thread(new Runnable() {
			// saveRecord runs on a new thread so that the database write stays off the calling
			// thread; it reads the color index just stored.
			@Override
			public void run() {	
				saveRecord();
			}
		}).start();
		
	}








	/**
	 * 将对应的灯颜色图标灰色化
	 * 
	 * @param currColorBarViewId
	 */
	public static void setLightColorUnselected(int currColorBarViewId) {
		// Grays only the icon whose view id matches; other ids are ignored, and the stored color
		// index and currColor stay unchanged.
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
	 * The whole body runs on a new thread. The activity parameter shadows the static field for the
	 * toast and Preferences, while saveRecord still uses the static field.
	 */
	public static void setLightBright(final SleepMainActivity activity,
			final int lightBright) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a Bluetooth manager nothing is stored or sent; the toast goes through
				// runOnUiThread because this code runs off the UI thread.
				if (MainActivity.mBluzManager == null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HToastUtil.showToast(
									activity,
									activity.getResources().getString(
											R.string.blue_tooth_un_useful));
						}
					});
				} else {
					// The level is stored before the switch, so a value outside 0 to 2 is still
					// saved and recorded even though no command is sent.
					Preferences.setValue(activity,
							SleepLightBrightnessSelected, lightBright);
					int keySend = BluzManager.buildKey(4, 152);
					// Levels 0, 1 and 2 map to command parameters 5, 10 and 15; for example, level
					// 1 sends keySend with parameter 10.
					switch (lightBright) {
					case 0:
						MainActivity.sendCustomCommandInThread(keySend, 5, 0,
								null, "亮度（152）");
						break;
					case 1:
						MainActivity.sendCustomCommandInThread(keySend, 10, 0,
								null, "亮度（152）");
						break;
					case 2:
						MainActivity.sendCustomCommandInThread(keySend, 15, 0,
								null, "亮度（152）");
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
	 * 保存record
	 */
	public static void saveRecord(){
		//计算灯各信息
		int starNum = (int) Preferences.getValue(activity,SleepLightStarNum, -1);
		// Reads whatever is stored at the moment of the call: a missing star count or color
		// becomes -1, and a missing level becomes 1.
		int colorNum = (int) Preferences.getValue(activity,	SleepLightColorSelected, -1);
		int level = (int) Preferences.getValue(activity, SleepLightBrightnessSelected, 1);
		// Built from the static activity's id, so a popup must already exist. The save runs
		// synchronously on the caller's thread, and both callers in this class call it from worker
		// threads.
		LightRecordForSleep lightRecordForSleep = new LightRecordForSleep(activity.id, starNum, colorNum, level);
			try {
				// A DbException is printed and then swallowed, so callers get no sign that a save
				// failed.
				MainApplication.dbUtils.saveOrUpdate(lightRecordForSleep);
			} catch (DbException e) {
				e.printStackTrace();
			}
		
	}
}
