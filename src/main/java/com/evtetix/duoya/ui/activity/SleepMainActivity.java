/*
 * Shows a weekly row of seven stars, of which one can be lit and coloured each day, and drives a
 * light device's sleep timer. Each resume reloads the stored star records on a background thread,
 * deletes those from other weeks, recolours each recorded star on the UI thread and locks the
 * stars of other days, so that once today has a record only today's star can be tapped. Tapping a
 * star remembers it in whichLight and in preferences, then opens a colour popup whose choices go
 * through itemsOnClick. The light button opens a second popup, and dismissing that popup asks
 * about the sleep timer before reloading. The timer dialog reads an hour string and a minute
 * string from preferences and sends two custom commands to the device from a worker thread.
 */
package com.evtetix.duoya.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.media.voiceplayer.Preferences;
import com.evtetix.duoya.comm.view.popupwin.SleepLightControlPopupWindow;
import com.evtetix.duoya.comm.view.popupwin.SleepLightControlPopupWindow2;
import com.evtetix.duoya.entity.LightRecordForSleep;
import com.evtetix.duoya.music_story.v.SleepMainListActivity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommDateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.DateUtil;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepMainActivity extends BaseActivity implements
		View.OnClickListener, BluzManagerData.OnCustomCommandListener {

	@ViewInject(R.id.main_light_layout)
	LinearLayout main_light_layout;

	SleepLightControlPopupWindow menuWindow;

	SleepLightControlPopupWindow2 menuWindow2;

	/**
	 * Set in onCreate and not cleared anywhere in this class, so it keeps the last created
	 * activity; it is read through getInstance.
	 */
	private static SleepMainActivity instance;

	// the seven stars of the week
	@ViewInject(R.id.sleep_main_line_1_btn)
	ImageButton sleep_main_line_1_btn;
	@ViewInject(R.id.sleep_main_line_2_btn)
	ImageButton sleep_main_line_2_btn;
	@ViewInject(R.id.sleep_main_line_3_btn)
	ImageButton sleep_main_line_3_btn;
	@ViewInject(R.id.sleep_main_line_4_btn)
	ImageButton sleep_main_line_4_btn;
	@ViewInject(R.id.sleep_main_line_5_btn)
	ImageButton sleep_main_line_5_btn;
	@ViewInject(R.id.sleep_main_line_6_btn)
	ImageButton sleep_main_line_6_btn;
	@ViewInject(R.id.sleep_main_line_7_btn)
	ImageButton sleep_main_line_7_btn;

	/**
	 * These image views carry each star's colour: changeStarLight swaps their drawables, while the
	 * buttons above only take taps and hold the clickable state.
	 */
	@ViewInject(R.id.sleep_main_line_1_iv2)
	ImageView sleep_main_line_1_iv2;
	@ViewInject(R.id.sleep_main_line_2_iv2)
	ImageView sleep_main_line_2_iv2;
	@ViewInject(R.id.sleep_main_line_3_iv2)
	ImageView sleep_main_line_3_iv2;
	@ViewInject(R.id.sleep_main_line_4_iv2)
	ImageView sleep_main_line_4_iv2;
	@ViewInject(R.id.sleep_main_line_5_iv2)
	ImageView sleep_main_line_5_iv2;
	@ViewInject(R.id.sleep_main_line_6_iv2)
	ImageView sleep_main_line_6_iv2;
	@ViewInject(R.id.sleep_main_line_7_iv2)
	ImageView sleep_main_line_7_iv2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout(R.layout.activity_sleep_main, R.mipmap.back_btn_sleep);
		// inject binds the @ViewInject fields and the @OnClick handler to views of the current
		// layout, so it must come after the layout is set; otherwise the fields stay null.
		ViewUtils.inject(this);
		instance = this;

		// initComm sets id, which initLight, called from onResume after onCreate, compares against
		// each record's id.
		initComm();
	}

	@Override
	public void initComm() {

		RelativeLayout title_liv_ctxt_riv = (RelativeLayout) findViewById(R.id.include);
		title_liv_ctxt_riv.setBackgroundColor(getResources().getColor(R.color.tab_bg_purple));
		title_center_tv.setText("\u7761\u89c9\u89c9");
		title_center_tv.setTextColor(Color.parseColor("#FFFFFF"));
		title_left_iv.setVisibility(View.VISIBLE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// id is today's date as formatted by MainApplication.SDF_yyyyMMdd. It is set only here,
		// not in onResume, so an activity left open past midnight keeps the earlier date.
		id = MainApplication.SDF_yyyyMMdd.format(new Date());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume makes records written while another screen or a popup was in
		// front show up here.
		initLight();
	}

	// today's date, used as the record id
	public String id = "";
	public boolean todayIsCleck = false; // true once a star has been lit today

	/**
	 * Loads the stored star records, drops those of other weeks and shows the lit stars.
	 */
	private void initLight() {

		// The database read runs off the UI thread, and image changes are posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					List<LightRecordForSleep> list = MainApplication.dbUtils.findAll(LightRecordForSleep.class);
					// On a null or empty result nothing is touched, so the clickable states,
					// todayIsCleck and todayLightNum keep their earlier values.
					if (list != null && list.size() != 0) {

						// Pruning removes entries from list in place, so the loop below only sees
						// records of the current week.
						deleteOtherWeekData(list);

						// Starting from all clickable, each older record then locks its own star,
						// and today's record locks every star but its own.
						sleep_main_line_1_btn.setClickable(true);
						sleep_main_line_2_btn.setClickable(true);
						sleep_main_line_3_btn.setClickable(true);
						sleep_main_line_4_btn.setClickable(true);
						sleep_main_line_5_btn.setClickable(true);
						sleep_main_line_6_btn.setClickable(true);
						sleep_main_line_7_btn.setClickable(true);

						// Recomputed from the records on each load; it becomes true again only if
						// a record's id equals today's id.
						todayIsCleck = false;

						for (int i = 0; i < list.size(); i++) {
							final LightRecordForSleep item = list.get(i);
							if (item != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										changeStarLight(item.getLrWhichLight(), item.getLrWhichColor());
									}
								});

								// only today's star stays clickable; stars of earlier days are locked
								if (item.getLrId().equals(id)) {
									// setLightClickable disables the other six stars, so the order
									// of records does not matter: with star 2 from yesterday and
									// star 5 from today, only star 5 ends up clickable either way.
									setLightClickable(item.getLrWhichLight());
									todayIsCleck = true;
									todayLightNum = item.getLrWhichLight();
								} else {
									setLightunClickable(item.getLrWhichLight());
								}
							}
						}

					}
				} catch (DbException e) {
					// A failed read only prints the stack trace and leaves the screen as it was.
					e.printStackTrace();
				}
			}

			/**
			 * Deletes the records that do not belong to the current week.
			 *
			 * @param list
			 */
			private void deleteOtherWeekData(List<LightRecordForSleep> list) {
				if (list != null && list.size() > 0) {
					// Only the week number is compared, not the year.
					int theWeekNum = CommDateUtil.getWeekOfYear(new Date());
					ArrayList<String> ids = new ArrayList<String>();

					for (LightRecordForSleep record : list) {
						try {
							// An id that cannot be parsed as yyyy-MM-dd throws here, the exception
							// is swallowed, and that record is kept.
							int otherWeekNum = CommDateUtil.getWeekOfYear(record.getLrId(), "yyyy-MM-dd");
							if (otherWeekNum != theWeekNum) {
								ids.add(record.getLrId());
							}
						} catch (Exception e) {
						}
					}

					if (ids.size() > 0) {
						for (int i = 0; i < ids.size(); i++) {
							try {
								// Each delete stands alone: a failure is printed and the loop goes
								// on, while the record is still dropped from list below.
								MainApplication.dbUtils.deleteById(LightRecordForSleep.class, ids.get(i));
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
						// Walking backwards keeps the lower indices valid while removing. For
						// example, with ids to drop at indices 0 and 2 of three entries, i=2 is
						// removed, i=1 is kept and i=0 is removed.
						for (int i = list.size() - 1; i >= 0; i--) {
							if (list.get(i) != null && ids.contains(list.get(i).getLrId())) {
								list.remove(i);
							}
						}
					}
				}
			}
		}).start();

	}

	/**
	 * Set only when today's record is found and not reset in initLight; it is read only together
	 * with todayIsCleck.
	 */
	public int todayLightNum = -1; // the star lit today

	/**
	 * Leaves exactly the given star clickable and the other six locked; a value outside 1 to 7
	 * falls to default and changes nothing.
	 */
	private void setLightClickable(int lightStar) {
		// only the given star stays clickable
		switch (lightStar) {
		case 1:
			sleep_main_line_1_btn.setClickable(true);
			sleep_main_line_2_btn.setClickable(false);
			sleep_main_line_3_btn.setClickable(false);
			sleep_main_line_4_btn.setClickable(false);
			sleep_main_line_5_btn.setClickable(false);
			sleep_main_line_6_btn.setClickable(false);
			sleep_main_line_7_btn.setClickable(false);

			break;
		case 2:
			sleep_main_line_1_btn.setClickable(false);
			sleep_main_line_2_btn.setClickable(true);
			sleep_main_line_3_btn.setClickable(false);
			sleep_main_line_4_btn.setClickable(false);
			sleep_main_line_5_btn.setClickable(false);
			sleep_main_line_6_btn.setClickable(false);
			sleep_main_line_7_btn.setClickable(false);

			break;
		case 3:
			sleep_main_line_1_btn.setClickable(false);
			sleep_main_line_2_btn.setClickable(false);
			sleep_main_line_3_btn.setClickable(true);
			sleep_main_line_4_btn.setClickable(false);
			sleep_main_line_5_btn.setClickable(false);
			sleep_main_line_6_btn.setClickable(false);
			sleep_main_line_7_btn.setClickable(false);

			break;
		case 4:
			sleep_main_line_1_btn.setClickable(false);
			sleep_main_line_2_btn.setClickable(false);
			sleep_main_line_3_btn.setClickable(false);
			sleep_main_line_4_btn.setClickable(true);
			sleep_main_line_5_btn.setClickable(false);
			sleep_main_line_6_btn.setClickable(false);
			sleep_main_line_7_btn.setClickable(false);

			break;
		case 5:
			sleep_main_line_1_btn.setClickable(false);
			sleep_main_line_2_btn.setClickable(false);
			sleep_main_line_3_btn.setClickable(false);
			sleep_main_line_4_btn.setClickable(false);
			sleep_main_line_5_btn.setClickable(true);
			sleep_main_line_6_btn.setClickable(false);
			sleep_main_line_7_btn.setClickable(false);

			break;
		case 6:
			sleep_main_line_1_btn.setClickable(false);
			sleep_main_line_2_btn.setClickable(false);
			sleep_main_line_3_btn.setClickable(false);
			sleep_main_line_4_btn.setClickable(false);
			sleep_main_line_5_btn.setClickable(false);
			sleep_main_line_6_btn.setClickable(true);
			sleep_main_line_7_btn.setClickable(false);

			break;
		case 7:
			sleep_main_line_1_btn.setClickable(false);
			sleep_main_line_2_btn.setClickable(false);
			sleep_main_line_3_btn.setClickable(false);
			sleep_main_line_4_btn.setClickable(false);
			sleep_main_line_5_btn.setClickable(false);
			sleep_main_line_6_btn.setClickable(false);
			sleep_main_line_7_btn.setClickable(true);

			break;
		default:
			break;
		}

	}

	/**
	 * Locks only the given star and leaves the others as they are; a value outside 1 to 7 changes
	 * nothing.
	 */
	private void setLightunClickable(int lightStar) {
		// locks the given star
		switch (lightStar) {
		case 1:
			sleep_main_line_1_btn.setClickable(false);
			break;
		case 2:
			sleep_main_line_2_btn.setClickable(false);
			break;
		case 3:
			sleep_main_line_3_btn.setClickable(false);
			break;
		case 4:
			sleep_main_line_4_btn.setClickable(false);
			break;
		case 5:
			sleep_main_line_5_btn.setClickable(false);
			break;
		case 6:
			sleep_main_line_6_btn.setClickable(false);
			break;
		case 7:
			sleep_main_line_7_btn.setClickable(false);
			break;
		default:
			break;
		}
	}

	@Override
	@OnClick({ R.id.main_light_layout, R.id.light_layout,

			R.id.sleep_main_line_1_btn, R.id.sleep_main_line_2_btn, R.id.sleep_main_line_3_btn,
			R.id.sleep_main_line_4_btn, R.id.sleep_main_line_5_btn, R.id.sleep_main_line_6_btn,
			R.id.sleep_main_line_7_btn })
	public void onClick(View v) {

		// The list area opens SleepMainListActivity with no extras.
		if (v.getId() == R.id.main_light_layout) {
			startActivity(new Intent(getApplicationContext(), SleepMainListActivity.class));
		}

		else if (v.getId() == R.id.light_layout) {
			// The light popup needs MainActivity.mBluzManager; while it is null, only a toast is
			// shown.
			if (MainActivity.mBluzManager == null) {
				ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.blue_tooth_un_useful));
			} else {
				showLightWindow();
			}
		} else {
			// if a star was already lit today, only that star may be chosen
			int currLight = -1;
			// Maps each star button id to its star number, 1 for the first through 7 for the last;
			// currLight stays -1 for any other id.
			switch (v.getId()) {
			case R.id.sleep_main_line_1_btn:
				currLight = 1;
				break;
			case R.id.sleep_main_line_2_btn:
				currLight = 2;
				break;
			case R.id.sleep_main_line_3_btn:
				currLight = 3;
				break;
			case R.id.sleep_main_line_4_btn:
				currLight = 4;
				break;
			case R.id.sleep_main_line_5_btn:
				currLight = 5;
				break;
			case R.id.sleep_main_line_6_btn:
				currLight = 6;
				break;
			case R.id.sleep_main_line_7_btn:
				currLight = 7;
				break;
			default:
				break;
			}

			// With star 3 lit today, tapping star 5 only shows a toast, while tapping star 3
			// reopens the popup for it. While nothing is lit today, any clickable star opens the
			// popup.
			if (todayIsCleck && todayLightNum != currLight) {
				ToastUtil.showShort("\u8bf7\u9009\u62e9\u4eca\u5929\u5df2\u7ecf\u70b9\u4eae\u7684\u661f\u661f");

			} else {

				// Kept for itemsOnClick, which colours whichever star is stored here.
				whichLight = currLight;

				// The chosen star is also written to preferences under SleepLightStarNum.
				Preferences.setValue(getApplicationContext(), "SleepLightStarNum", whichLight);

				// A new popup is built for each tap, and its colour buttons are handled by
				// itemsOnClick.
				menuWindow = new SleepLightControlPopupWindow(this, itemsOnClick);

				menuWindow.showAtLocation(this.findViewById(R.id.rootLayout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// On dismiss the reference is cleared and initLight redraws the stars from the
				// stored records.
				menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						menuWindow = null;
						initLight();
					}
				});
			}
		}
	}

	/**
	 * The star chosen by the last star tap; it stays -1 until one is tapped, and opening the light
	 * popup does not change it.
	 */
	int whichLight = -1;

	/**
	 * The first argument picks the star from 1 to 7; the second picks the colour drawable: 1
	 * orange, 2 purple, 3 white, 4 red, 5 yellow, 6 blue, 7 green. Any value outside 1 to 7 in
	 * either argument leaves the image as it was. It touches views, so initLight calls it through
	 * runOnUiThread.
	 */
	private void changeStarLight(int whichLight, int which) {
		switch (whichLight) {
		case 1:
			switch (which) {
			case 1:
				sleep_main_line_1_iv2.setImageResource(R.drawable.sleep_main_star_1_orange);
				break;
			case 2:
				sleep_main_line_1_iv2.setImageResource(R.drawable.sleep_main_star_1_purple);
				break;
			case 3:
				sleep_main_line_1_iv2.setImageResource(R.drawable.sleep_main_star_1_white);
				break;
			case 4:
				sleep_main_line_1_iv2.setImageResource(R.drawable.sleep_main_star_1_red);
				break;
			case 5:
				sleep_main_line_1_iv2.setImageResource(R.drawable.sleep_main_star_1_yellow);
				break;
			case 6:
				sleep_main_line_1_iv2.setImageResource(R.drawable.sleep_main_star_1_blue);
				break;
			case 7:
				sleep_main_line_1_iv2.setImageResource(R.drawable.sleep_main_star_1_green);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (which) {
			case 1:
				sleep_main_line_2_iv2.setImageResource(R.drawable.sleep_main_star_2_orange);
				break;
			case 2:
				sleep_main_line_2_iv2.setImageResource(R.drawable.sleep_main_star_2_purple);
				break;
			case 3:
				sleep_main_line_2_iv2.setImageResource(R.drawable.sleep_main_star_2_white);
				break;
			case 4:
				sleep_main_line_2_iv2.setImageResource(R.drawable.sleep_main_star_2_red);
				break;
			case 5:
				sleep_main_line_2_iv2.setImageResource(R.drawable.sleep_main_star_2_yellow);
				break;
			case 6:
				sleep_main_line_2_iv2.setImageResource(R.drawable.sleep_main_star_2_blue);
				break;
			case 7:
				sleep_main_line_2_iv2.setImageResource(R.drawable.sleep_main_star_2_green);
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (which) {
			case 1:
				sleep_main_line_3_iv2.setImageResource(R.drawable.sleep_main_star_3_orange);
				break;
			case 2:
				sleep_main_line_3_iv2.setImageResource(R.drawable.sleep_main_star_3_purple);
				break;
			case 3:
				sleep_main_line_3_iv2.setImageResource(R.drawable.sleep_main_star_3_white);
				break;
			case 4:
				sleep_main_line_3_iv2.setImageResource(R.drawable.sleep_main_star_3_red);
				break;
			case 5:
				sleep_main_line_3_iv2.setImageResource(R.drawable.sleep_main_star_3_yellow);
				break;
			case 6:
				sleep_main_line_3_iv2.setImageResource(R.drawable.sleep_main_star_3_blue);
				break;
			case 7:
				sleep_main_line_3_iv2.setImageResource(R.drawable.sleep_main_star_3_green);
				break;
			default:
				break;
			}
			break;
		case 4:
			switch (which) {
			case 1:
				sleep_main_line_4_iv2.setImageResource(R.drawable.sleep_main_star_4_orange);
				break;
			case 2:
				sleep_main_line_4_iv2.setImageResource(R.drawable.sleep_main_star_4_purple);
				break;
			case 3:
				sleep_main_line_4_iv2.setImageResource(R.drawable.sleep_main_star_4_white);
				break;
			case 4:
				sleep_main_line_4_iv2.setImageResource(R.drawable.sleep_main_star_4_red);
				break;
			case 5:
				sleep_main_line_4_iv2.setImageResource(R.drawable.sleep_main_star_4_yellow);
				break;
			case 6:
				sleep_main_line_4_iv2.setImageResource(R.drawable.sleep_main_star_4_blue);
				break;
			case 7:
				sleep_main_line_4_iv2.setImageResource(R.drawable.sleep_main_star_4_green);
				break;
			default:
				break;
			}
			break;
		case 5:
			switch (which) {
			case 1:
				sleep_main_line_5_iv2.setImageResource(R.drawable.sleep_main_star_5_orange);
				break;
			case 2:
				sleep_main_line_5_iv2.setImageResource(R.drawable.sleep_main_star_5_purple);
				break;
			case 3:
				sleep_main_line_5_iv2.setImageResource(R.drawable.sleep_main_star_5_white);
				break;
			case 4:
				sleep_main_line_5_iv2.setImageResource(R.drawable.sleep_main_star_5_red);
				break;
			case 5:
				sleep_main_line_5_iv2.setImageResource(R.drawable.sleep_main_star_5_yellow);
				break;
			case 6:
				sleep_main_line_5_iv2.setImageResource(R.drawable.sleep_main_star_5_blue);
				break;
			case 7:
				sleep_main_line_5_iv2.setImageResource(R.drawable.sleep_main_star_5_green);
				break;
			default:
				break;
			}
			break;
		case 6:
			switch (which) {
			case 1:
				sleep_main_line_6_iv2.setImageResource(R.drawable.sleep_main_star_6_orange);
				break;
			case 2:
				sleep_main_line_6_iv2.setImageResource(R.drawable.sleep_main_star_6_purple);
				break;
			case 3:
				sleep_main_line_6_iv2.setImageResource(R.drawable.sleep_main_star_6_white);
				break;
			case 4:
				sleep_main_line_6_iv2.setImageResource(R.drawable.sleep_main_star_6_red);
				break;
			case 5:
				sleep_main_line_6_iv2.setImageResource(R.drawable.sleep_main_star_6_yellow);
				break;
			case 6:
				sleep_main_line_6_iv2.setImageResource(R.drawable.sleep_main_star_6_blue);
				break;
			case 7:
				sleep_main_line_6_iv2.setImageResource(R.drawable.sleep_main_star_6_green);
				break;
			default:
				break;
			}
			break;
		case 7:
			switch (which) {
			case 1:
				sleep_main_line_7_iv2.setImageResource(R.drawable.sleep_main_star_7_orange);
				break;
			case 2:
				sleep_main_line_7_iv2.setImageResource(R.drawable.sleep_main_star_7_purple);
				break;
			case 3:
				sleep_main_line_7_iv2.setImageResource(R.drawable.sleep_main_star_7_white);
				break;
			case 4:
				sleep_main_line_7_iv2.setImageResource(R.drawable.sleep_main_star_7_red);
				break;
			case 5:
				sleep_main_line_7_iv2.setImageResource(R.drawable.sleep_main_star_7_yellow);
				break;
			case 6:
				sleep_main_line_7_iv2.setImageResource(R.drawable.sleep_main_star_7_blue);
				break;
			case 7:
				sleep_main_line_7_iv2.setImageResource(R.drawable.sleep_main_star_7_green);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Colour selection in the light popup: colours the chosen star.
	 */
	public View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Shared by both popups: rd_1 to rd_7 map to colours 1 to 7, each passed to
		// SleepLightControlPopupWindow.whichColorSelect and to changeStarLight for the star in
		// whichLight. When the light popup is opened before any star tap, whichLight is -1 and no
		// star image changes.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rd_1:
				// Cases differ in whether whichColorSelect or changeStarLight runs first, but
				// every listed case makes both calls with the same colour number.
				SleepLightControlPopupWindow.whichColorSelect(1);
				changeStarLight(whichLight, 1);
				break;
			case R.id.rd_2:
				SleepLightControlPopupWindow.whichColorSelect(2);
				changeStarLight(whichLight, 2);
				break;
			case R.id.rd_3:
				changeStarLight(whichLight, 3);
				SleepLightControlPopupWindow.whichColorSelect(3);
				break;
			case R.id.rd_4:
				changeStarLight(whichLight, 4);

				SleepLightControlPopupWindow.whichColorSelect(4);
				break;
			case R.id.rd_5:
				changeStarLight(whichLight, 5);

				SleepLightControlPopupWindow.whichColorSelect(5);
				break;
			case R.id.rd_6:
				changeStarLight(whichLight, 6);

				SleepLightControlPopupWindow.whichColorSelect(6);
				break;
			case R.id.rd_7:
				changeStarLight(whichLight, 7);
				SleepLightControlPopupWindow.whichColorSelect(7);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onReady(final int keyType, final int arg1, final int arg2, final byte[] reserve) {

	}

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static SleepMainActivity getInstance() {
		return instance;
	}
	
	/**
	 * The argument is divided by 1000 before being shown, so it is taken in milliseconds: 65000
	 * gives 65.
	 */
	public void refreshUi(long currSecond) {
		title_center_tv.setText("\u8fd8\u6709" + (currSecond / 1000) + "\u79d2");
	}

	String allTime = ""; // the time at which the light goes off, "HH:mm"

	/**
	 * Asks whether the light should be switched off at the time set for the sleep timer.
	 */
	private void showTimerTipDialog() {

		// The timer settings are preferences values, and the switch defaults to false when unset.
		boolean sleepTimerSwitch = (Boolean) Preferences.getValue(getApplicationContext(),
				"sleepTimerSwitch", false);
		// With the switch off, both stored time strings are reset to 00 and no dialog is shown.
		if (sleepTimerSwitch == false) {
			Preferences.setValue(getApplicationContext(), "sleepTimerMinValue", "00");
			Preferences.setValue(getApplicationContext(), "sleepTimerSecValue", "00");
		} else {
			final String minValue = (String) Preferences
					.getValue(getApplicationContext(), "sleepTimerMinValue", "00");
			final String secValue = (String) Preferences
					.getValue(getApplicationContext(), "sleepTimerSecValue", "00");

			String sleepTimeTip = "";

			try {

				// The stored sleepTimerMinValue is used as hours and sleepTimerSecValue as
				// minutes. For example, 22 and 30 give allMin 1350 and allTime 22:30.
				int hour = Integer.parseInt(minValue);
				int min = Integer.parseInt(secValue);

				int allMin = hour * 60 + min;
				// A total of zero minutes, as with 00 and 00, returns without a dialog and leaves
				// the switch on.
				if (allMin <= 0) {
					return;
				}
				allTime = minValue + ":" + secValue;

				sleepTimeTip = "\u8ba9\u5b9d\u5b9d " + allTime + " \u5173\u706f\u7761\u89c9\u5417\uff1f";

			} catch (Exception e) {
			}

			// The tip is empty only when parsing failed, and in that case the switch is turned
			// off.
			if (StringUtil.isNullOrNothing(sleepTimeTip)) {
				Preferences.setValue(getApplicationContext(), "sleepTimerSwitch", false);
			} else {
				// The dialog is shown before its window content is replaced with the custom
				// two-button layout, and the title, content and buttons are then looked up in that
				// layout.
				final AlertDialog timerTipDialog = new AlertDialog.Builder(this).create();
				timerTipDialog.show();
				Window window = timerTipDialog.getWindow();
				window.setContentView(R.layout.dialog_title_content_2btn);
				TextView dialog_title = (TextView) window
						.findViewById(R.id.dialog_title);
				dialog_title.setText("\u7761\u89c9\u5b9a\u65f6");

				TextView dialog_content = (TextView) window
						.findViewById(R.id.dialog_content);
				dialog_content.setText(sleepTimeTip);

				// cancel: switch the device timer off
				TextView btn_cancel = (TextView) window.findViewById(R.id.dialog_btn_cancel);
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						timerTipDialog.cancel();

						// Both commands and the preference write run on a new thread, not on the
						// UI thread.
						new Thread(new Runnable() {
							public void run() {

								// Sends key (4, 160) with argument 0, then key (4, 155) with
								// argument 0, in that order; the switch is stored as false only
								// after both.
								int iKeyType = BluzManager.buildKey(4, 160);
								MainActivity.sendCustomCommandNotInThread(iKeyType, 0, 0x0, null,
										"\u9009\u62e9\u4e86\u5b9a\u65f6\uff08160\uff09");

								int resValue = BluzManager.buildKey(4, 155);

								MainActivity.sendCustomCommandNotInThread(resValue, 0, 0,
										null, "\u8bbe\u7f6e\u5173\u706f\u65f6\u95f4\uff08155\uff09");

								Preferences.setValue(getApplicationContext(), "sleepTimerSwitch", false);
							}
						}).start();

					}
				});

				// confirm: send the minutes left until the chosen time to the device
				TextView btn_ok = (TextView) window.findViewById(R.id.dialog_btn_ok);
				btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						timerTipDialog.cancel();

						new Thread(new Runnable() {
							public void run() {
								// Minutes from now until allTime, as computed by DateUtil. If the
								// result is not positive, nothing is sent and the switch keeps its
								// value.
								int waitMin = DateUtil.getHowMinSomeTimeToSomeTime(new Date(), allTime);

								if (waitMin > 0) {
									int iKeyType = BluzManager.buildKey(4, 160);
									MainActivity.sendCustomCommandNotInThread(iKeyType, 1, 0x0, null,
											"\u9009\u62e9\u4e86\u5b9a\u65f6\uff08160\uff09");
									int iKeyType2 = BluzManager.buildKey(4, 155);
									// The key (4, 160) command goes first with argument 1, then
									// key (4, 155) with waitMin plus one, so 45 minutes are sent
									// as 46.
									MainActivity.sendCustomCommandNotInThread(iKeyType2,
											waitMin + 1, 0, null, "\u8bbe\u7f6e\u5173\u706f\u65f6\u95f4\uff08155\uff09");
									Preferences.setValue(getApplicationContext(), "sleepTimerSwitch", true);
								}

							}
						}).start();

					}
				});

			}
		}

	}

	private void closeL(int ids) {
		int iKeyType = BluzManager.buildKey(4, 146);
		switch (ids) {
		case R.id.rd_1_0: {

			MainActivity.sendCustomCommandNotInThread(iKeyType, 1, 0, new byte[] { 0x00 },
					"\u81ea\u7531\u53d8\u6362\uff08146\uff09");
		}
			break;
		case R.id.rd_1_1: {
			MainActivity.sendCustomCommandNotInThread(iKeyType, 2, 0,
					new byte[] { 0x00 }, "\u95ea\u70c1\uff08146\uff09");

		}
			break;
		case R.id.rd_1: {

			MainActivity.sendCustomCommandNotInThread(iKeyType, 0, 0xAFF, new byte[] { 0x00 }, "RED\uff08146\uff09");
		}
			break;
		case R.id.rd_2: {
			MainActivity.sendCustomCommandNotInThread(iKeyType, 0, 0xFF00, new byte[] { 0x00 }, "ORANGE\uff08146\uff09");
		}
			break;
		case R.id.rd_3: {
			MainActivity.sendCustomCommandNotInThread(iKeyType, 0, 0x0055FF, new byte[] { 0x00 }, "YELLOW\uff08146\uff09");
		}

			break;
		case R.id.rd_4: {
			MainActivity.sendCustomCommandNotInThread(iKeyType, 0, 0xFFFFFF, new byte[] { 0x00 }, "GREEN\uff08146\uff09");
		}

			break;
		case R.id.rd_5: {
			MainActivity.sendCustomCommandNotInThread(iKeyType, 0, 0xFF7D, new byte[] { 0x00 }, "L_GREEN\uff08146\uff09");
		}

			break;
		case R.id.rd_6: {
			MainActivity.sendCustomCommandNotInThread(iKeyType, 0, 0xFF1EFF, new byte[] { 0x00 }, "BLUE\uff08146\uff09");
		}

			break;
		case R.id.rd_7: {
			MainActivity.sendCustomCommandNotInThread(iKeyType, 0, 0xFFA5FF, new byte[] { 0x00 }, "PURPLE\uff08146\uff09");
		}

			break;
		default:
			break;
		}
	}
	
	private void showLightWindow() {

		// Uses the same itemsOnClick as the star popup, so colour taps here also recolour the star
		// in whichLight.
		menuWindow2 = new SleepLightControlPopupWindow2(SleepMainActivity.this, itemsOnClick);

		menuWindow2.showAtLocation(SleepMainActivity.this.findViewById(R.id.rootLayout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		menuWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The timer dialog is offered first, then the stars are reloaded from the stored
				// records.
				showTimerTipDialog();
				menuWindow2 = null;
				initLight();
			}
		});
	}
}
