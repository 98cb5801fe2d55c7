/*
 * Runs the app's home tab, which has a banner carousel, three image buttons that open the bath,
 * story and sleep screens, and a large image the user can replace. For the banners, initAD either
 * posts a request on a worker thread or reads stored banners through defaultAD. Both paths turn
 * SysBannerAd rows into ADInfo items and post them to MyHandler, whose main-looper callback calls
 * showAd on the carousel fragment. For the large image, setAvatar starts a gallery or camera
 * activity. onActivityResult passes the result to moreAction, which sends the image path to
 * CropImageActivity and later shows the cropped file and hands it to ImagePresenter.
 */
package com.evtetix.duoya.ui.tabs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysBannerAd;
import com.evtetix.duoya.music_story.v.StoryMainActivity;
import com.evtetix.duoya.presenter.ImagePresenter;
import com.evtetix.duoya.ui.activity.BathMainActivity;
import com.evtetix.duoya.ui.activity.SleepMainActivity;
import com.evtetix.duoya.ui.activity.base.BaseForTabActivity;
import com.evtetix.lib.comm.Constant;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.img.ad.CycleViewPager.ADInfo;
import com.welnevan.lib.img.ad.CycleViewPager.CycleViewPager;
import com.welnevan.lib.img.avatar.CropImageActivity;
import com.welnevan.lib.util.BitmapUtil;
import com.welnevan.lib.view.menu.m1.ActionSheetDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TabDuoyaMainActivity extends BaseForTabActivity implements
		View.OnClickListener {
	/**
	 * Request codes for the gallery pick, the camera capture and the crop screen; moreAction tells
	 * results apart only by these values, so they must stay distinct.
	 */
	private final static int FLAG_CHOOSE_IMG = 5;
	private final static int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	/**
	 * Built once when the class loads, from the external storage root, Constant.COMPANY_IMG_HIDE
	 * and a child "img_temp"; the camera writes into this directory and moreAction rebuilds the
	 * photo path from it.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(
			Environment.getExternalStorageDirectory() + Constant.COMPANY_IMG_HIDE,
			"/img_temp");

	/**
	 * These views are filled by ViewUtils.inject in onCreate and stay null until then.
	 */
	@ViewInject(R.id.duoya_hone_story_iv)
	private ImageView duoya_hone_story_iv;
	@ViewInject(R.id.duoya_hone_xizao_iv)
	private ImageView duoya_hone_xizao_iv;
	@ViewInject(R.id.duoya_hone_sleep_iv)
	private ImageView duoya_hone_sleep_iv;

	@ViewInject(R.id.duoya_main_img_iv)
	private ImageView duoya_main_img_iv;
	/**
	 * Created in initComm and used both for the startup fetch and when a crop result arrives.
	 */
	ImagePresenter imagePresenter;

	/**
	 * Stays true until showDuoyaBigMap runs; initComm fetches the large image only while it is
	 * true.
	 */
	boolean isLoadBigMap = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before inject, because injection looks the annotated ids up in
		// it.
		setLayout(R.layout.activity_tab_duoya_main);
		ViewUtils.inject(this);

		// Must run after inject, since it sets listeners on the injected image views.
		initComm();
	}

	@Override
	public void initComm() {

		// title_center_tv is inherited from the base tab activity.
		title_center_tv.setText("朵鸭");

		initAD();

		imagePresenter = new ImagePresenter(this);

		duoya_hone_xizao_iv.setOnClickListener(TabDuoyaMainActivity.this);
		duoya_hone_story_iv.setOnClickListener(TabDuoyaMainActivity.this);
		duoya_hone_sleep_iv.setOnClickListener(TabDuoyaMainActivity.this);

		// The fetch runs on a plain new thread and only when NetUtil.isConnect() reports a
		// connection.
		if (NetUtil.isConnect() && isLoadBigMap) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					imagePresenter.getDuoyaBigMap();
				}
			}).start();
		}
	}


	@Override
	@OnClick(2131558963)
	public void onClick(View view){
		switch (view.getId()) {

			case R.id.duoya_img_add_iv :  // 头像设置
 				setAvatar();
				break;			
			case R.id.duoya_hone_xizao_iv :  // 乐洗
				Intent duoyaWashIntent = new Intent(TabDuoyaMainActivity.this, BathMainActivity.class);
				startActivity(duoyaWashIntent);
				break;
			case R.id.duoya_hone_story_iv :  // 故事
				Intent storyIntent = new Intent(TabDuoyaMainActivity.this, StoryMainActivity.class);
				startActivity(storyIntent);
				break;
			case R.id.duoya_hone_sleep_iv :  // 安睡
				Intent sleepIntent = new Intent(TabDuoyaMainActivity.this, SleepMainActivity.class);
				startActivity(sleepIntent);
				break;	
				
			default :
				break;
		}
	}


	/** 广告ViewPager */
	List<SysBannerAd> adList = null;
	/**
	 * Holds the last banner request so that a new initAD call can cancel one that is still
	 * pending.
	 */
	HttpHandler adHandler = null;

	private void initAD() {
		// The list is reused rather than recreated when initAD runs again.
		if (adList == null) {
			adList = new ArrayList<>();
		} else {
			adList.clear();
		}

		// NetUtil.isConnected returns a status string; only "OK", ignoring case, counts as online,
		// and any other value falls back to stored banners.
		String resp = NetUtil.isConnected(getApplicationContext());
		if (!resp.equalsIgnoreCase("OK")) {
			defaultAD();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					// The location value "0" is the same value saveAD and defaultAD use for
					// sbaLocation.
					params.addBodyParameter("location", "0");
					params.addBodyParameter("periods", "");

					if (adHandler != null && !adHandler.isCancelled())
						adHandler.cancel();

					adHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
							Url.HOST + "acti/download.json", params,
							new RequestCallBack<String>() {

								// Every failure case falls back to defaultAD: a null response, a
								// body that is not a JSON object, a missing or empty sysBannerAds,
								// or a list that parses to nothing. For example, a body of
								// {"sysBannerAds":[]} gives the string "[]" of length 2,
								// parseArray returns an empty list, and defaultAD runs.
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									JSONObject json = null;

									if (responseInfo != null && responseInfo.result != null) {

										// The validity check lets a malformed body skip parsing;
										// the catch below covers the second parse.
										JSONObject result = JSON.isValidObject(responseInfo.result) ? JSON.parseObject(responseInfo.result) : null;

										if (result != null) {

											try {
												json = JSON.parseObject(responseInfo.result);
											} catch (Exception e) {
												defaultAD();
												return;
											}
											String ads = json.getString("sysBannerAds");

											if (ads != null && ads.length() != 0) {
												adList = JSON.parseArray(ads, SysBannerAd.class);
												if (adList == null || adList.size() == 0) {
													defaultAD();
												} else {
													// Each banner maps its image to url, its skip
													// address to content, and its id and skip type to
													// strings through concatenation with "".
													ArrayList<ADInfo> infos = new ArrayList<>();
													for (SysBannerAd banner : adList) {
														ADInfo info = new ADInfo();
														info.setUrl(banner.getSbaImage());
														info.setContent(banner.getSbaSkipAddr());
														info.setId(banner.getSbaId() + "");
														info.setType(banner.getSbaSkipType() + "");
														infos.add(info);
													}
													// The carousel is updated through MyHandler, whose
													// looper is the main one, so the caller's thread
													// does not matter.
													Message msg = new Message();
													msg.what = 0;
													msg.obj = infos;
													MyHandler mHadler = new MyHandler(
															TabDuoyaMainActivity.this);
													mHadler.sendMessage(msg);

													// The stored copy is refreshed only after a
													// non-empty list has been parsed, so a failed
													// request keeps the old cache for defaultAD.
													saveAD(adList);
												}
											} else {
												defaultAD();
											}
										} else {
											defaultAD();
										}

									} else {
										defaultAD();
									}
								}

								// If the delete fails, the error is only logged and rows are still
								// saved; null entries are skipped and each row goes through
								// saveOrUpdate on its own.
								private void saveAD(List<SysBannerAd> adList) {
									try {
										// Removes the banners stored with location "0" before the
										// new list is written; each row is then inserted or
										// updated by its key.
										WhereBuilder wb = WhereBuilder.b("sbaLocation", "=", "0");
										MainApplication.dbUtils.delete(SysBannerAd.class, wb);
									} catch (DbException e) {
										e.printStackTrace();
									}

									for (int i = 0; i < adList.size(); i++) {
										if (adList.get(i) != null) {
											try {
												MainApplication.dbUtils.saveOrUpdate(adList.get(i));
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									}
								}

								@Override
								public void onFailure(HttpException e, String s) {
									defaultAD();
								}
							});
				}
			}).start();
		}
	}

	/**
	 * Reads the banners stored with sbaLocation "0". If the query fails or finds none, nothing is
	 * posted and the carousel is left as it is. It runs on either the worker thread or the
	 * callback thread, which is why it also posts through MyHandler.
	 */
	private void defaultAD() {
		try {
			adList = MainApplication.dbUtils.findAll(Selector
					.from(SysBannerAd.class).where("sbaLocation", "=", "0"));
		} catch (DbException e1) {
			e1.printStackTrace();
			adList = null;
		}
		if (adList != null && adList.size() != 0) {
			ArrayList<ADInfo> infos = new ArrayList<>();
			for (SysBannerAd banner : adList) {
				ADInfo info = new ADInfo();
				info.setUrl(banner.getSbaImage());
				info.setContent(banner.getSbaSkipAddr());
				info.setId(banner.getSbaId() + "");
				info.setType(banner.getSbaSkipType() + "");
				infos.add(info);
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = infos;
			MyHandler mHadler = new MyHandler(TabDuoyaMainActivity.this);
			mHadler.sendMessage(msg);
		}
	}

	/**
	 * Turns on looping and auto-scrolling every 5000 ms with a centred indicator; the click
	 * listener is empty, so tapping a banner does nothing.
	 */
	protected void showAd(CycleViewPager cycleImg, ArrayList<ADInfo> mAdList) {

		cycleImg.setCycle(true);
		cycleImg.setWheel(true);
		cycleImg.setTime(5000);
		cycleImg.setIndicatorCenter();
		cycleImg.setData(getApplicationContext(), mAdList,
				new CycleViewPager.ImageCycleViewListener() {
					@Override
					public void onImageClick(ADInfo info, int position, View imageView) {}
				});// 设置图片资源:url或本地资源
	}

	/**
	 * android handler
	 */
	static class MyHandler extends Handler {
		/**
		 * A weak reference, so a queued message does not keep the activity from being collected.
		 */
		WeakReference<TabDuoyaMainActivity> outerClass;

		MyHandler(TabDuoyaMainActivity activity) {
			// Bound to the main looper so handleMessage can touch the fragment and views whatever
			// thread sent the message.
			super(Looper.getMainLooper());
			outerClass = new WeakReference<TabDuoyaMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TabDuoyaMainActivity theClass = outerClass.get();
			switch (msg.what) {
				case 0 :
					@SuppressWarnings("unchecked")
					ArrayList<ADInfo> adInfoList = (ArrayList<ADInfo>) msg.obj;
					if (adInfoList != null && adInfoList.size() != 0) {
						// The carousel is a fragment inside the activity layout, found by its
						// container id.
						CycleViewPager cycleViewPagerContent = (CycleViewPager)
								theClass.getFragmentManager().findFragmentById(
										R.id.fragment_cycle_viewpager_content);

						theClass.showAd(cycleViewPagerContent, adInfoList);
					}
					break;

				default :
					break;
			}

		}
	}

	// 选择宝宝头像
	private void setAvatar() {
		// A two-item action sheet; both items start an activity for a result, and moreAction
		// handles what comes back.
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("选择照片", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent();
								/* 开启Pictures画面Type设定为image */
								intent.setAction(Intent.ACTION_PICK);
								intent.setType("image/*");

								/* 取得相片后返回本画面 */
								startActivityForResult(intent, FLAG_CHOOSE_IMG);
							}
						})
				.addSheetItem("相机拍照", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							
							@Override
							public void onClick(int which) {
								// When external storage is not mounted, tapping this item does
								// nothing.
								if (Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) { //判断内存卡是否可用
									try {
										// The name is the current time in milliseconds plus
										// ".png"; it is kept in a field because the camera result
										// is rebuilt from it, not read from the returned Intent.
										localTempImageFileName = String.valueOf(new Date().getTime()) + ".png";
										File filePath = FILE_PIC_SCREENSHOT;
										if (!filePath.exists()) {
											filePath.mkdirs();
										}

										// 调用系统的拍照功能
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// Uri.fromFile gives a file URI passed as EXTRA_OUTPUT,
										// telling the camera app where to write the full image.
										File f = new File(filePath, localTempImageFileName);
										Uri u = Uri.fromFile(f);
										intent.putExtra("orientation", 0);
										intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

										// If no camera app exists, the ActivityNotFoundException
										// is swallowed and nothing happens.
										startActivityForResult(intent, FLAG_CHOOSE_PHONE);
									} catch (ActivityNotFoundException e) {
										// no camera app available
									}
								}
							}
						}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request code, is handled in moreAction.
		moreAction(requestCode, resultCode, data);
	}

	/**
	 * Set only by the camera item and read when the FLAG_CHOOSE_PHONE result arrives.
	 */
	private String localTempImageFileName = "";

	private void moreAction(int requestCode, int resultCode, Intent data) {

		/** 文件裁剪时，分辨率控制 */
		float size = 0.5f;

		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) { // 相册选图
			if (data != null) {
				Uri uri = data.getData();

				// A URI with an authority is resolved through the content resolver's DATA column;
				// one without an authority has its getPath value used directly as the file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					String path = null;
					// path stays null when the cursor is empty or lacks the DATA column, and the
					// toast below is shown.
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (index != -1) {
							path = cursor.getString(index);
						}
					}

					// 关闭游标
					cursor.close();
					if (path == null) {
						Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}

					Intent intent = new Intent(TabDuoyaMainActivity.this, CropImageActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("imageSize", size);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);

				} else {

					Log.i("头像", "path=" + uri.getPath());

					Intent intent = new Intent(TabDuoyaMainActivity.this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					intent.putExtra("imageSize", size); // 设置生成分辨率
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}

		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) { // 拍照

			// The photo path is rebuilt from the directory and the name saved when the camera was
			// started; the data Intent is not read.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);

			Intent intent = new Intent(TabDuoyaMainActivity.this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			intent.putExtra("imageSize", size); // 设置生成分辨率
			startActivityForResult(intent, FLAG_MODIFY_FINISH);

		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) { // 裁剪完成
			// The crop screen returns the cropped file path, which is shown at once and then
			// passed to the presenter.
			if (data != null) {
				String path = data.getStringExtra("path");
				duoya_main_img_iv.setImageBitmap(BitmapUtil.getBitmapFromFilePath(path));

				imagePresenter.setDuoyaBigMap(path);
			}
		}
	}

	/**
	 * Clears isLoadBigMap, then loads imgPath with Picasso; the current drawable serves as
	 * placeholder and error image, so the old picture stays while loading or if loading fails.
	 */
	public void showDuoyaBigMap(String imgPath) {
		isLoadBigMap = false;
		Drawable mDrable = duoya_main_img_iv.getDrawable();
		Picasso.with(this).load(imgPath).placeholder(mDrable).error(mDrable).into(duoya_main_img_iv);
	}

	/**
	 * Shows msg as a short toast through HToastUtil.
	 */
	public void showToastTip(String msg) {
		HToastUtil.showShort(msg);
	}
}
