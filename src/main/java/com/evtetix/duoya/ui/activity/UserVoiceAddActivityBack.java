/*
 * Records audio into a timestamp-named file under an external-storage directory, lets the user
 * play it back, and then saves it under a chosen name. On save it also stores a database record
 * and hands the file details back to the calling screen. The volatile recodeStatus drives the main
 * button: 0 starts recording, 1 stops it, 2 opens the naming dialog. Two background threads
 * refresh tv_time once a second. One adds elapsed recording time into voiceLong while the status
 * is 1, and the other shows the player position while playback runs. initComm must run before
 * either button is used, because it creates the player and recorder; initAll resets everything and
 * calls it again, and onDestroy releases both through retAll.
 */
package com.evtetix.duoya.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.constants.PConstant;
import com.evtetix.duoya.comm.media.voiceplayer.Utils;
import com.evtetix.duoya.entity.VoiceRecordEntity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.util.LogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.refresh.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserVoiceAddActivityBack extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.listView)
	private PullToRefreshListView mPullListView;
	@ViewInject(R.id.iv_voice_add_status)
	ImageView iv_voice_add_status;
	@ViewInject(R.id.iv_voice_play)
	ImageView iv_voice_play;

	private File voiceFileObj;
	private String dirPath;

	/**
	 * Volatile because the timer thread polls this value in its loop and must see the change to 2
	 * made on the UI thread by stopRecorder.
	 */
	volatile int recodeStatus = 0;// 状态 0 未录音，1 正在录音，2 录音完成待保存

	private Thread updateProgressThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_user_voice_add, R.mipmap.back_btn, R.mipmap.voice_add_reset);

		ViewUtils.inject(this);

		title_center_tv.setText("录音");
		title_left_iv.setVisibility(View.VISIBLE);

		tv_time.setText(Utils.showTime(0L));

		initComm();
	}

	@Override
	public void initComm() {
		// 录音目录初始化
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// The directory is the canonical external storage path joined with the configured
				// folder; mkdir creates only that last level.
				dirPath = Environment.getExternalStorageDirectory().getCanonicalPath().toString() + "/" + PConstant.MEDIA_VOICE_RECORD_DIR;
				File files = new File(dirPath);

				if (!files.exists()) {
					files.mkdir();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A new player and recorder are built on every call, including the re-record path
			// through initAll.
			myPlayer = new MediaPlayer();
			myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						if (mp != null) {
							// When playback ends, the label goes back to zero and the icon back to
							// its play image.
							mp.stop();
						}
						tv_time.setText(Utils.showTime(0L));
					} catch (Exception e) {
						e.printStackTrace();
					}
					iv_voice_play.setImageResource(R.mipmap.voice_add_play_playing);
				}
			});
			myPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false lets Android go on to call the completion listener above
					// after an error.
					return false;
				}
			});
			initRecorder();
		} else {
			LogUtil.CToastUtil.showShort("SDCard不可用...");
			UserVoiceAddActivityBack.this.finish();
		}
	}

	/**
	 * MediaRecorder needs source, then output format, then encoder, in this order; startRecorder
	 * later adds the output file and calls prepare.
	 */
	private void initRecorder() {
		myRecorder = new MediaRecorder();
		myRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		myRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
	}

	@OnClick({ R.id.iv_voice_add_status, R.id.iv_voice_play })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_voice_play:
			// 播放录音
			try {
				// recodeStatus 没用到已经 播放录制 只用到player
				if (!myPlayer.isPlaying()) {
					iv_voice_play.setImageResource(R.mipmap.voice_add_play_pause);
					// reset lets setDataSource run again on the same player; allPath is the newest
					// recording set by startRecorder.
					myPlayer.reset();
					myPlayer.setDataSource(allPath);
					myPlayer.prepare();
					myPlayer.start();
					// If an earlier progress thread is still alive, the playback just started is
					// paused at once and the reference dropped; otherwise a new thread polls the
					// position every second.
					if (updateProgressThread != null && updateProgressThread.isAlive()) {
						iv_voice_play.setImageResource(R.mipmap.voice_add_play_playing);
						myPlayer.pause();
						updateProgressThread = null;
					} else {
						updateProgressThread = new Thread(new Runnable() {
							public void run() {
								// The loop ends once the player pauses, stops or completes,
								// because isPlaying turns false.
								while (myPlayer != null && myPlayer.isPlaying()) {
									try {
										runOnUiThread(new Runnable() {
											public void run() {
												// 显示时间同步 到秒
												tv_time.setText(Utils.showTime(myPlayer.getCurrentPosition()));
											}
										});
										Thread.sleep(1000);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
						updateProgressThread.start();
					}
				} else {
					// Only pauses; the next tap takes the branch above, which resets and prepares
					// again, so playback restarts from the beginning.
					iv_voice_play.setImageResource(R.mipmap.voice_add_play_playing);
					myPlayer.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.CToastUtil.showShort("播放失败，请录完后重试...");
			}
			break;
		case R.id.iv_voice_add_status:
			// 录音时显示方形，标识可以点击结束
			if (recodeStatus == 0) {
				// 没有录音，开始录音
				startRecorder();
			} else if (recodeStatus == 1) {
				// 正在录音，结束录音
				stopRecorder();
			} else if (recodeStatus == 2) {
				showSaveDialog();
			} else {
				// Any other status value is treated as a failure and set back to the idle state.
				recodeStatus = 0;
				LogUtil.CToastUtil.showShort("录音失败，请稍后重试");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Field initializers run before onCreate, when dirPath is still null, so allPath stays null
	 * until startRecorder assigns it.
	 */
	private String allPath = dirPath;

	private void startRecorder() {
		recodeStatus = 1;
		iv_voice_add_status.setImageResource(R.mipmap.voice_add_stop);
		// The name is the current time to the second, so two recordings started within the same
		// second get the same path.
		allPath = dirPath + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + ".mp3";
		voiceFileObj = new File(allPath);
		// The output file must be set before prepare, or prepare throws.
		myRecorder.setOutputFile(voiceFileObj.getAbsolutePath());
		try {
			voiceFileObj.createNewFile();
			myRecorder.prepare();
			myRecorder.start();
			// 时间处理
			startTimer();
		} catch (Exception e) {
			// recodeStatus is left at 1 here, so the next tap goes to stopRecorder.
			HToastUtil.showShort("开启录音失败");
		}
	}

	/**
	 * Recording length in milliseconds, built only from whole seconds by the timer; initAll clears
	 * it and the save step stores and returns it.
	 */
	long voiceLong = 0;

	private void startTimer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The status is checked only after each sleep and increment. For example, stopping
				// 2.5 s after start leaves the thread asleep until 3 s, where it adds a third
				// 1000, giving 3000.
				while (recodeStatus == 1) {
					SystemClock.sleep(1000);
					voiceLong += 1000;// 按秒递增
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_time.setText(Utils.showTime(voiceLong));
						}
					});
				}
			}
		}).start();
	}

	private void stopRecorder() {
		title_right_iv.setVisibility(View.VISIBLE);// 重录按钮出现
		iv_voice_play.setVisibility(View.VISIBLE);
		iv_voice_add_status.setImageResource(R.mipmap.voice_add_save);
		recodeStatus = 2;

		try {
			// After release this recorder cannot be reused; a new one comes from initRecorder when
			// initAll runs initComm.
			myRecorder.stop();
			myRecorder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showSaveDialog() {
		final Dialog saveDialog = new Dialog(this, R.style.dialog_loading_progress);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_1et_2btn_layout, null);
		final LinearLayout layout = (LinearLayout) v.findViewById(R.id.rootView);
		TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
		final EditText tv_dialog_content = (EditText) v.findViewById(R.id.tv_dialog_content);

		android.widget.TextView dialog_btn_cancel = (android.widget.TextView) v.findViewById(R.id.dialog_btn_cancel);
		android.widget.TextView dialog_btn_ok = (android.widget.TextView) v.findViewById(R.id.dialog_btn_ok);
		tv_dialog_title.setText("请为该录音取个名字吧");
		tv_dialog_content.setHint("名字为1-10个字符");

		dialog_btn_cancel.setText("删除");
		dialog_btn_ok.setText("保存");

		dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// This listener already runs on the UI thread, so runOnUiThread executes the
					// reset immediately.
					runOnUiThread(new Runnable() {
						public void run() {
							tv_time.setText(Utils.showTime(0L));
							initAll();
						}
					});
					voiceFileObj.delete();
				} catch (Exception e) {
				}
				saveDialog.cancel();
			}
		});

		dialog_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = tv_dialog_content.getText().toString();
				// The name is checked first for emptiness, then for the 1 to 10 range, before any
				// file work is done.
				if (CommStringUtil.isNullOrNothing(name)) {
					LogUtil.CToastUtil.showShort("请输入文件名");
				} else if (!CommStringUtil.isBetweenAtoB(name, 1, 10)) {
					LogUtil.CToastUtil.showShort("名字为1-10个字符");
				} else {
					String currFileName = name + ".mp3";
					String currFilePath = dirPath + "/" + currFileName;

					try {
						File saveVoiceFileObj = new File(currFilePath);
						// An existing name is refused before the target file is created, so an
						// earlier saved recording is left untouched.
						if (saveVoiceFileObj.exists()) {
							LogUtil.CToastUtil.showShort("该名字已存在，请换一个名字");
							return;
						}
						saveVoiceFileObj.createNewFile();

						boolean ok = voiceFileObj.renameTo(saveVoiceFileObj);

						if (!ok) {
							LogUtil.CToastUtil.showShort("保存失败,请稍后重试");
							return;
						} else {
							voiceFileObj.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The record is written only when the current user has both a code and a
					// username; otherwise the recording is deleted and the dialog stays open.
					if (MainApplication.currUser != null && !StringUtil.isNullOrNothing(MainApplication.currUser.getSuiCode()) && !StringUtil.isNullOrNothing(MainApplication.currUser.getSuiUsername())) {
						VoiceRecordEntity entity = new VoiceRecordEntity();
						entity.setUserCode(MainApplication.currUser.getSuiCode());
						entity.setUsername(MainApplication.currUser.getSuiUsername());
						entity.setRecordAddTime(new Date());
						entity.setRecordPlayTime(voiceLong);
						entity.setRecordFilePath(currFilePath);
						entity.setRecordFileName(currFileName);

						String headerUrl = MainApplication.currUser.getSuiHead();
						if (!HStringUtil.isNullOrNothing(headerUrl)) {
							entity.setRecordCoverImage(headerUrl);
						}
						entity.setRecordDescription("");

						try {
							MainApplication.dbUtils.save(entity);
							saveDialog.cancel();

							Intent CurrIntent = new Intent();
							CurrIntent.putExtra("name", currFileName);
							CurrIntent.putExtra("src", currFilePath);
							CurrIntent.putExtra("time", voiceLong);
							// Result code 0 carries the file name, full path and length in
							// milliseconds back to the caller.
							setResult(0, CurrIntent);
							UserVoiceAddActivityBack.this.finish();
						} catch (DbException e) {
							e.printStackTrace();
							LogUtil.CToastUtil.showShort("保存失败,请稍后重试");
						}
					} else {
						LogUtil.CToastUtil.showShort("登录超时，请重新登录后重试");
						voiceFileObj.delete();
					}
				}
			}
		});
		// 定义Dialog布局和参数
		saveDialog.setCancelable(true);
		saveDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		saveDialog.show();
	}

	@Override
	public void titleRightEvent(View v) {
		initAll();
	}

	private void initAll() {
		// Clears the status and timer, hides the re-record and play buttons, and deletes the
		// unsaved file before rebuilding the player and recorder.
		recodeStatus = 0;
		voiceLong = 0;
		title_right_iv.setVisibility(View.INVISIBLE);// 重录按钮消失
		iv_voice_play.setVisibility(View.INVISIBLE);
		iv_voice_add_status.setImageResource(R.mipmap.voice_add_start);
		iv_voice_play.setImageResource(R.mipmap.voice_add_play_playing);
		if (voiceFileObj != null) {
			voiceFileObj.delete();
		}
		initComm();
	}

	@Override
	protected void onDestroy() {
		retAll();
		super.onDestroy();
	}

	private MediaRecorder myRecorder;
	private MediaPlayer myPlayer;

	private void retAll() {
		recodeStatus = 0;
		// Stops playback if running, then releases both objects; any exception during release is
		// ignored so onDestroy still completes.
		try {
			if (myPlayer.isPlaying()) {
				myPlayer.stop();
			}
			myPlayer.release();
			myRecorder.release();
			myPlayer = null;
			myRecorder = null;
		} catch (Exception e) {
		}
	}
}
