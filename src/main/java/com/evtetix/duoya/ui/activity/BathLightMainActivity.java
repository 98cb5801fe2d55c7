/*
 * Drives a color-light screen where seven color buttons and two mode buttons each send a command,
 * built from BluzManager.buildKey(4, 0x92), through MainActivity. The on-screen light image and
 * button highlights follow the user's choice. onClick is the single entry point and records the
 * tapped view id in currSelectColor, so a second tap on the same button switches it off through
 * closeL. Other taps go to modelChange for the mode buttons or straight to a color send.
 * switchLightColor makes every highlight change on the UI thread and stores the chosen color value
 * in Preferences under bathLastSelectColor. No command is sent while MainActivity.mBluzManager is
 * null; a toast is shown instead.
 */
package com.evtetix.duoya.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actions.ibluz.manager.BluzManager;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.media.voiceplayer.Preferences;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BathLightMainActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Large light image, refreshed and restarted with operatingAnim whenever the selection
	 * changes.
	 */
	@ViewInject(R.id.iv_light)
	ImageView iv_light;
	/**
	 * rd_1 to rd_7 are the seven color buttons; each has an _on and an _un image, and at most one
	 * shows _on at a time.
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
	 * rd_1_0 and rd_1_1 are the two mode buttons, drawn as radio images; selecting a color resets
	 * both to the off image.
	 */
	@ViewInject(R.id.rd_1_0)
	ImageView rd_1_0;
	@ViewInject(R.id.rd_1_1)
	ImageView rd_1_1;
	/**
	 * One shared animation instance for every startAnimation call; it stays null until initComm
	 * loads it, so initComm must run before any click.
	 */
	Animation operatingAnim = null;

	int colorChangeModel = 0;

	int colorValue = 0;

	int changeMOdel = 0;

	/**
	 * View id of the currently selected button, or 0 when nothing is selected; onClick compares it
	 * with the tapped id to decide between switching on and switching off.
	 */
	int currSelectColor = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_bath_ligth_main,
				R.mipmap.back_btn_sleep);
		// Injection must follow setLayout so that the @ViewInject fields find their views in the
		// inflated layout and the @OnClick ids get bound; the fields stay null before this call.
		ViewUtils.inject(this);

		initComm();
	}

	@Override
	public void initComm() {
		RelativeLayout RL = (RelativeLayout) findViewById(R.id.include);
		RL.setBackgroundColor(this.getResources().getColor(
				R.color.bath_title_bg_color));
		title_center_tv.setText("彩灯");
		title_center_tv.setTextColor(this.getResources().getColor(
				R.color.bath_title_txt_color));
		title_left_iv.setVisibility(View.VISIBLE);

		operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_bath_light);
		// A linear interpolator makes the animation advance at a constant rate instead of easing
		// in and out.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only warns the user and leaves the screen open; each click checks the manager again, so
		// the buttons do nothing until it exists.
		if(MainActivity.mBluzManager==null){
			ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.blue_tooth_un_useful));
		}
	}

	/**
	 * Handles all nine bound ids and keeps the toggle state in currSelectColor. Tapping a
	 * different button replaces the selection without sending an off command for the previous one,
	 * because the new command is sent directly.
	 */
	@Override
	@OnClick({ R.id.rd_1, R.id.rd_2, R.id.rd_3, R.id.rd_4, R.id.rd_5,
			R.id.rd_6, R.id.rd_7, R.id.rd_1_0, R.id.rd_1_1 })
	public void onClick(final View v) {
		if(MainActivity.mBluzManager==null){
			ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.blue_tooth_un_useful));
		}else {
			BluzManager.buildKey(4, 0x91);

			// Clicking the already selected button turns the light off
			if (v.getId() == this.currSelectColor) {
				// Clearing the id first means the next tap on this same button counts as a new
				// selection and switches it back on.
				this.currSelectColor = 0;
				BathLightMainActivity.this.rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
				BathLightMainActivity.this.rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
				BathLightMainActivity.this.rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
				BathLightMainActivity.this.rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
				BathLightMainActivity.this.rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
				BathLightMainActivity.this.rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
				BathLightMainActivity.this.rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
				// Restores the same look as the default case of switchLightColor, but applies it
				// directly because a click already runs on the UI thread.
				BathLightMainActivity.this.iv_light.setImageResource(R.mipmap.bath_main_light_0);
				BathLightMainActivity.this.iv_light.startAnimation(BathLightMainActivity.this.operatingAnim);
				BathLightMainActivity.this.rd_1_0.setImageResource(R.drawable.radio_button_un);
				BathLightMainActivity.this.rd_1_1.setImageResource(R.drawable.radio_button_un);
				// Sends the command for the button that was on with payload byte 0; closeL covers
				// both color and mode ids.
				closeL(v.getId());
			} else {
				this.currSelectColor = v.getId();

				// Mode buttons go through modelChange; every other id is treated as a color button
				// and sent right here on the calling thread.
				if (v.getId() == R.id.rd_1_0 || v.getId() == R.id.rd_1_1) {
					modelChange(v);
				} else {
					BathLightMainActivity.this.rd_1_0.setImageResource(R.drawable.radio_button_un);
					BathLightMainActivity.this.rd_1_1.setImageResource(R.drawable.radio_button_un);
					// The key is the same for every color; the color is carried in the third
					// argument, and the second argument is 0 for colors and 1 or 2 for the modes.
					int keyColorSend =  BluzManager.buildKey(
							4, 0x92);
					switch (v.getId()) {
						case R.id.rd_1:
							switchLightColor(1);
							// The byte array holds 1 to switch on, while closeL sends the same
							// color value with 0. The final string is a label naming the command.
							MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
									0x00000AFF, new byte[] { (byte) 1 }, "RED（146）");
							break;
						case R.id.rd_2:
							switchLightColor(2);
							// 0xff << 8 evaluates to 0xFF00, or 65280, which is the same value
							// switchLightColor(2) stores.
							MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
									0xff << 8, new byte[] { (byte) 1 }, "ORANGE（146）");
							break;
						case R.id.rd_3:
							switchLightColor(3);
							MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
									0x55FF, new byte[] { (byte) 1 },"YELLOW（146）");
							break;
						case R.id.rd_4:
							switchLightColor(4);
							MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
									0xffffff, new byte[] { (byte) 1 },"GREEN（146）");
							break;
						case R.id.rd_5:
							switchLightColor(5);
							MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
									(0x00 << 16) | (0xFF << 8) | (0x7D), new byte[] { (byte) 1 },"L_GREEN（146）");
							break;
						case R.id.rd_6:
							switchLightColor(6);
							MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
									0xFF1EFF, new byte[] { (byte) 1 },"BLUE（146）");
							break;
						case R.id.rd_7:
							switchLightColor(7);
							MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
									0xFFA5FF, new byte[] { (byte) 1 },"PURPLE（146）");
							break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Mirrors the sends in onClick and modelChange for the same id, with payload byte 0 instead of
	 * 1. Mode ids keep their second argument of 1 or 2, and an unknown id sends nothing.
	 */
	private void closeL(int id) {
		int keyColorSend = BluzManager.buildKey(4, 0x92);
		switch (id){
			case R.id.rd_1_0:
				MainActivity.sendCustomCommandNotInThread(keyColorSend, 1,
						0x00000000, new byte[] { (byte) 0 }, "自由变换（146）");
				break;
			case R.id.rd_1_1:
				MainActivity.sendCustomCommandNotInThread(keyColorSend, 2,
						0x00000000, new byte[] { (byte) 0 }, "闪烁（146）");
				break;
			case R.id.rd_1:
				MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
						0x00000AFF, new byte[] { (byte) 0 }, "RED（146）");
				break;
			case R.id.rd_2:
				MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
						0xff << 8, new byte[] { (byte) 0 }, "ORANGE（146）");
				break;
			case R.id.rd_3:
				MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
						0x55FF, new byte[] { (byte) 0 },"YELLOW（146）");
				break;
			case R.id.rd_4:
				MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
						0xffffff, new byte[] { (byte) 0 },"GREEN（146）");
				break;
			case R.id.rd_5:
				MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
						(0x00 << 16) | (0xFF << 8) | (0x7D), new byte[] { (byte) 0 },"L_GREEN（146）");
				break;
			case R.id.rd_6:
				MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
						0xFF1EFF, new byte[] { (byte) 0 },"BLUE（146）");
				break;
			case R.id.rd_7:
				MainActivity.sendCustomCommandNotInThread(keyColorSend, 0,
						0xFFA5FF, new byte[] { (byte) 0 },"PURPLE（146）");
				break;
			default:
				break;
		}

	}


	/**
	 * Sends the mode command from a new worker thread while the UI changes are posted with
	 * runOnUiThread. The order in which the send and the image update happen is therefore not
	 * fixed. An id other than the two mode buttons falls through the switch and does nothing.
	 */
	private void modelChange(final View v) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				switch (v.getId()) {
					case R.id.rd_1_0:
						BathLightMainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Already on the UI thread here, so the runOnUiThread inside
								// switchLightColor runs at once. It clears every color button
								// before the two radio images are set below.
								switchLightColor(8);
								BathLightMainActivity.this.rd_1_0.setImageResource(R.drawable.radio_button_on);
								BathLightMainActivity.this.rd_1_1.setImageResource(R.drawable.radio_button_un);
							}
						});

						// Mode 1 is sent with a color value of 0 and payload byte 1; closeL turns
						// it off with the same mode number and byte 0.
						int keySendColorModel1 =  BluzManager.buildKey(
								4, 0x92);
						MainActivity.sendCustomCommandNotInThread(keySendColorModel1, 1,
								0x00000000, new byte[] { (byte) 1 }, "自由变换（146）");

						break;

					case R.id.rd_1_1:
						BathLightMainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchLightColor(9);
								BathLightMainActivity.this.rd_1_0.setImageResource(R.drawable.radio_button_un);
								BathLightMainActivity.this.rd_1_1.setImageResource(R.drawable.radio_button_on);
								// The tip appears only when MainActivity.isPlaying() returns
								// false; the mode command below is sent in either case.
								if(!MainActivity.isPlaying()){
									ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.light_shanshuo_display_tip));
								}
							}
						});
						int keySendColorModel2 =  BluzManager.buildKey(
								4, 0x92);
						MainActivity.sendCustomCommandNotInThread(keySendColorModel2, 2,
								0x00000000, new byte[] { (byte) 1 }, "闪烁（146）");
						break;
				}
			}
		}).start();
	}

	/**
	 * Highlights the button of the given color number (1-7 colors, 8 and 9 modes,
	 * anything else none) and updates the light image on the UI thread.
	 *
	 * @param colorNum
	 */
	private void switchLightColor(final int colorNum) {
		// Wrapping the work in runOnUiThread lets callers use this method from any thread; from
		// the main thread the runnable executes immediately.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (colorNum) {
					case 1:
						BathLightMainActivity.this.rd_1
								.setImageResource(R.mipmap.bath_main_light_1_on);
						BathLightMainActivity.this.rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
						BathLightMainActivity.this.rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
						BathLightMainActivity.this.rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
						BathLightMainActivity.this.rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
						BathLightMainActivity.this.rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
						BathLightMainActivity.this.rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
						BathLightMainActivity.this.iv_light
								.setImageResource(R.mipmap.bath_main_light_1);
						BathLightMainActivity.this.iv_light
								.startAnimation(BathLightMainActivity.this.operatingAnim);
						// Each stored value equals the third argument onClick sends for the same
						// button; here 0x00000AFF is 2815.
						Preferences.setValue(BathLightMainActivity.this,"bathLastSelectColor", 0x00000AFF);
						break;
					case 2:
						BathLightMainActivity.this.rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
						BathLightMainActivity.this.rd_2
								.setImageResource(R.mipmap.bath_main_light_2_on);
						BathLightMainActivity.this.rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
						BathLightMainActivity.this.rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
						BathLightMainActivity.this.rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
						BathLightMainActivity.this.rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
						BathLightMainActivity.this.rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
						BathLightMainActivity.this.iv_light
								.setImageResource(R.mipmap.bath_main_light_2);
						BathLightMainActivity.this.iv_light
								.startAnimation(BathLightMainActivity.this.operatingAnim);
						// 0xff << 8 stores 0xFF00 (65280), which matches the rd_2 send in onClick.
						Preferences.setValue(BathLightMainActivity.this,"bathLastSelectColor", 0xff << 8);
						break;
					case 3:
						BathLightMainActivity.this.rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
						BathLightMainActivity.this.rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
						BathLightMainActivity.this.rd_3.setImageResource(R.mipmap.bath_main_light_3_on);
						BathLightMainActivity.this.rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
						BathLightMainActivity.this.rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
						BathLightMainActivity.this.rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
						BathLightMainActivity.this.rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
						BathLightMainActivity.this.iv_light
								.setImageResource(R.mipmap.bath_main_light_3);
						BathLightMainActivity.this.iv_light
								.startAnimation(BathLightMainActivity.this.operatingAnim);
						Preferences.setValue(BathLightMainActivity.this,"bathLastSelectColor", 0x55FF);
						break;

					case 4:
						BathLightMainActivity.this.rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
						BathLightMainActivity.this.rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
						BathLightMainActivity.this.rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
						BathLightMainActivity.this.rd_4.setImageResource(R.mipmap.bath_main_light_4_on);
						BathLightMainActivity.this.rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
						BathLightMainActivity.this.rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
						BathLightMainActivity.this.rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
						BathLightMainActivity.this.iv_light
								.setImageResource(R.mipmap.bath_main_light_4);
						BathLightMainActivity.this.iv_light
								.startAnimation(BathLightMainActivity.this.operatingAnim);
						Preferences.setValue(BathLightMainActivity.this,"bathLastSelectColor",0xffffff);
						break;

					case 5:
						BathLightMainActivity.this.rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
						BathLightMainActivity.this.rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
						BathLightMainActivity.this.rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
						BathLightMainActivity.this.rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
						BathLightMainActivity.this.rd_5.setImageResource(R.mipmap.bath_main_light_5_on);
						BathLightMainActivity.this.rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
						BathLightMainActivity.this.rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
						BathLightMainActivity.this.iv_light
								.setImageResource(R.mipmap.bath_main_light_5);
						BathLightMainActivity.this.iv_light
								.startAnimation(BathLightMainActivity.this.operatingAnim);
						// Stores 0xFF7D (65405), the same packed value the rd_5 send builds.
						Preferences.setValue(BathLightMainActivity.this,"bathLastSelectColor",(0x00 << 16) | (0xFF << 8) | (0x7D));
						break;
					case 6:
						BathLightMainActivity.this.rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
						BathLightMainActivity.this.rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
						BathLightMainActivity.this.rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
						BathLightMainActivity.this.rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
						BathLightMainActivity.this.rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
						BathLightMainActivity.this.rd_6.setImageResource(R.mipmap.bath_main_light_6_on);
						BathLightMainActivity.this.rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
						BathLightMainActivity.this.iv_light
								.setImageResource(R.mipmap.bath_main_light_6);
						BathLightMainActivity.this.iv_light
								.startAnimation(BathLightMainActivity.this.operatingAnim);
						Preferences.setValue(BathLightMainActivity.this,"bathLastSelectColor", 0xFF1EFF);
						break;
					case 7:
						BathLightMainActivity.this.rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
						BathLightMainActivity.this.rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
						BathLightMainActivity.this.rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
						BathLightMainActivity.this.rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
						BathLightMainActivity.this.rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
						BathLightMainActivity.this.rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
						BathLightMainActivity.this.rd_7.setImageResource(R.mipmap.bath_main_light_7_on);
						BathLightMainActivity.this.iv_light
								.setImageResource(R.mipmap.bath_main_light_7);
						BathLightMainActivity.this.iv_light
								.startAnimation(BathLightMainActivity.this.operatingAnim);
						Preferences.setValue(BathLightMainActivity.this,"bathLastSelectColor", 0xFFA5FF);
						break;

					// Cases 8 and 9 leave bathLastSelectColor untouched, so it keeps the last
					// plain color. Their light images come from drawable rather than mipmap.
					case 8:
						BathLightMainActivity.this.rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
						BathLightMainActivity.this.rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
						BathLightMainActivity.this.rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
						BathLightMainActivity.this.rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
						BathLightMainActivity.this.rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
						BathLightMainActivity.this.rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
						BathLightMainActivity.this.rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
						BathLightMainActivity.this.iv_light
								.setImageResource(R.drawable.bath_main_light_8);
						BathLightMainActivity.this.iv_light.startAnimation(BathLightMainActivity.this.operatingAnim);
						break;

					case 9:
						BathLightMainActivity.this.rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
						BathLightMainActivity.this.rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
						BathLightMainActivity.this.rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
						BathLightMainActivity.this.rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
						BathLightMainActivity.this.rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
						BathLightMainActivity.this.rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
						BathLightMainActivity.this.rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
						BathLightMainActivity.this.iv_light
								.setImageResource(R.drawable.bath_main_light_9);
						BathLightMainActivity.this.iv_light
								.startAnimation(BathLightMainActivity.this.operatingAnim);
						break;

					// Shows the same state as the switch-off branch in onClick, with every color
					// button unselected and the base light image.
					default:
						BathLightMainActivity.this.rd_1.setImageResource(R.mipmap.bath_main_light_1_un);
						BathLightMainActivity.this.rd_2.setImageResource(R.mipmap.bath_main_light_2_un);
						BathLightMainActivity.this.rd_3.setImageResource(R.mipmap.bath_main_light_3_un);
						BathLightMainActivity.this.rd_4.setImageResource(R.mipmap.bath_main_light_4_un);
						BathLightMainActivity.this.rd_5.setImageResource(R.mipmap.bath_main_light_5_un);
						BathLightMainActivity.this.rd_6.setImageResource(R.mipmap.bath_main_light_6_un);
						BathLightMainActivity.this.rd_7.setImageResource(R.mipmap.bath_main_light_7_un);
						BathLightMainActivity.this.iv_light
								.setImageResource(R.mipmap.bath_main_light_0);
						BathLightMainActivity.this.iv_light
								.startAnimation(BathLightMainActivity.this.operatingAnim);
						break;
				}
			}
		});
	}

}
