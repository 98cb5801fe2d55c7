/*
 * Lets the current user edit their profile: avatar, nickname, sex, birthday, current address and
 * signature. onCreate calls initParameter, initView, setListener and setValue in that order, so
 * the views are bound before the locally stored SysUserInfo fills them. Address and signature come
 * back from child screens through onActivityResult. The avatar goes through the gallery or camera,
 * then CropImageActivity, and is uploaded right away as multipart. The title's right icon triggers
 * save, which posts the other fields from a new thread; the result is stored in the local
 * database, and MHandler then dismisses the dialog and closes the screen, opening MainActivity
 * first when where is 1.
 */
package com.evtetix.duoya.user.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.comm.Constant;
import com.evtetix.lib.util.CommDateUtil;
import com.evtetix.lib.util.CommSharedPreferUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.util.NetUtil;
import com.welnevan.lib.util.ToastUtil;
import com.welnevan.lib.map.location.LocationEntity;
import com.welnevan.lib.map.location.LocationUtil;
import com.evtetix.lib.view.imageviews.circle.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welnevan.lib.img.avatar.CropImageActivity;
import com.welnevan.lib.map.selector.pc.PcProvinceActivity;
import com.welnevan.lib.view.dialog.DialogForLoading;
import com.welnevan.lib.view.dialog.MyDatePickerDialog;
import com.welnevan.lib.view.menu.m1.ActionSheetDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the click listener for the four row layouts registered in setListener; the two sex
 * rows use their own anonymous listeners set up in initView.
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView user_avatar_iv;
    private EditText regist_nickname_et;// 昵称
    private TextView birthday_et;// 生日
    private TextView user_address_et; // 现居地址

    /**
     * Defaults to false, so if the stored sex is neither 0 nor 1 and the user never taps a sex
     * row, save still sends "0".
     */
    private boolean isFemale = false;
    private ImageView user_sex_rb_female_icon; // 女
    private ImageView user_sex_rb_male_icon; // 男

    private TextView user_signer_et; // 个性签名

    /**
     * Kept apart from the save dialog so that each flow dismisses only its own; both dialogs are
     * created on first use and then reused.
     */
    private DialogForLoading avatarUploadDialog; // 头像修改
    private DialogForLoading userInfoUploadDialog; // 提交资料修改

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_my_info_edit, R.mipmap.back_btn, R.mipmap.edit_ok);

        // Order matters: where must be read before anything else, and setValue writes into views
        // that initView has just looked up.
        initParameter();
        initView();
        setListener();
        setValue();
    }

    /**
     * Overwritten in initParameter with the intent extra, which defaults to 0; MHandler checks for
     * exactly 1 after a successful save.
     */
    private int where = -1; // 为1时保存后跳转到首页

    @Override
    public void initParameter() {
        where = this.getIntent().getIntExtra("where", 0);
    }

    @Override
    public void initView() {
        title_center_tv.setText(R.string.my_info_edit_title);
        title_left_iv.setVisibility(View.VISIBLE);
        // Shows the right title icon, which is the save action handled by titleRightEvent.
        title_right_iv.setVisibility(View.VISIBLE);

        user_avatar_iv = (CircleImageView) this.findViewById(R.id.user_avatar_iv);

        regist_nickname_et = (EditText) this.findViewById(R.id.regist_nickname_et);
        birthday_et = (TextView) this.findViewById(R.id.birthday_et);
        user_address_et = (TextView) this.findViewById(R.id.user_address_et);
        user_signer_et = (TextView) this.findViewById(R.id.user_signer_et);

        user_sex_rb_female_icon = (ImageView) this.findViewById(R.id.user_sex_rb_female_icon);
        user_sex_rb_male_icon = (ImageView) this.findViewById(R.id.user_sex_rb_male_icon);

        // 性别处理
        this.findViewById(R.id.sex_layout_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the two icons change here; nothing is sent until save reads
                // isFemale.
                isFemale = true;
                // 设置为已经选择
                user_sex_rb_female_icon.setImageResource(R.mipmap.user_sex_selected_on);
                user_sex_rb_male_icon.setImageResource(R.mipmap.user_sex_selected_un);
            }
        });
        this.findViewById(R.id.sex_layout_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFemale = false;
                // 设置为已经选择
                user_sex_rb_female_icon.setImageResource(R.mipmap.user_sex_selected_un);
                user_sex_rb_male_icon.setImageResource(R.mipmap.user_sex_selected_on);
            }
        });
    }

    @Override
    public void setListener() {
        this.findViewById(R.id.my_info_avatar_edit_layout).setOnClickListener(this);
        this.findViewById(R.id.birthday_layout).setOnClickListener(this);
        this.findViewById(R.id.user_address_layout).setOnClickListener(this);
        this.findViewById(R.id.user_signer_layout).setOnClickListener(this);
    }

    /**
     * Loaded in setValue; stays null when no row matches or the query throws, and then every field
     * keeps its layout default.
     */
    SysUserInfo user = null;

    @Override
    public void setValue() {
        try {
            // The local table is keyed by user code, so this fetches the cached record for
            // MainApplication.currUserCode.
            user = MainApplication.dbUtils.findById(SysUserInfo.class, MainApplication.currUserCode);
            if (user != null) {
                setUserInfo(user);
            }
        } catch (DbException e) {
            e.printStackTrace();
            user = null;
        }
    }

    private void setUserInfo(SysUserInfo user) {
        // Also publishes the loaded record application-wide as MainApplication.currUser.
        MainApplication.currUser = user;

        if (!CommStringUtil.isNullOrNothing(user.getSuiHead())) {
            MainApplication.bitmapUtils.display(user_avatar_iv, user.getSuiHead());
        }

        if (!CommStringUtil.isNullOrNothing(user.getSuiNickname())) {
            regist_nickname_et.setText(user.getSuiNickname());
            // Places the cursor at the end of the prefilled nickname so typing appends to it.
            Selection.setSelection(regist_nickname_et.getText(), regist_nickname_et.getText().length());
        }

        // 性别
        if (user.getSuiBabySex() != null && user.getSuiBabySex() == 0) {
            // Stored code 0 means male and 1 means female, the same encoding save uses when it
            // sends suiBabySex.
            isFemale = false;
            this.user_sex_rb_female_icon.setImageResource(R.mipmap.user_sex_selected_un);
            this.user_sex_rb_male_icon.setImageResource(R.mipmap.user_sex_selected_on);

        } else if (user.getSuiBabySex() != null && user.getSuiBabySex() == 1) {
            isFemale = true;
            this.user_sex_rb_female_icon.setImageResource(R.mipmap.user_sex_selected_on);
            this.user_sex_rb_male_icon.setImageResource(R.mipmap.user_sex_selected_un);
        } else {
            // Null or any other code leaves both icons unselected, while isFemale keeps its
            // previous value.
            this.user_sex_rb_female_icon.setImageResource(R.mipmap.user_sex_selected_un);
            this.user_sex_rb_male_icon.setImageResource(R.mipmap.user_sex_selected_un);
        }

        // 生日
        if (user.getSuiBabyBirthday() != null) {
            // Shows the stored birthday as yyyy-MM-dd, the same field the date picker later
            // overwrites.
            String birthdayStr = CommDateUtil.getDateStr(user.getSuiBabyBirthday(), "yyyy-MM-dd");
            birthday_et.setText(birthdayStr);
        }

        // 现居住地
        if (!CommStringUtil.isNullOrNothing(user.getSuiCurrAddress())) {
            user_address_et.setText(user.getSuiCurrAddress());
        }

        // 个性签名
        if (!CommStringUtil.isNullOrNothing(user.getSuiDescription())) {
            user_signer_et.setText(user.getSuiDescription());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_info_avatar_edit_layout: // 设置头像
                setAvatar();
                break;

            case R.id.birthday_layout:// 生日
                // The picker always opens on today's date, not the stored birthday; note that
                // Calendar.MONTH is zero-based, so January is 0.
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                new MyDatePickerDialog(this, 0, new MyDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker startDatePicker, String startYear, String startMonthOfYear, String startDayOfMonth) {
                        // The three strings from the picker are joined with hyphens, and save
                        // posts this text unchanged as suiBabyBirthday.
                        birthday_et.setText(startYear + "-" + startMonthOfYear + "-" + startDayOfMonth);
                    }
                }, c.get(Calendar.YEAR), // 传入年份
                    c.get(Calendar.MONTH), // 传入月份
                    c.get(Calendar.DAY_OF_MONTH), // 传入天数
                    false).show();

                break;
            case R.id.user_address_layout: // 现居地址
                Intent intent = new Intent(this.getApplicationContext(), PcProvinceActivity.class);
                // The chosen address comes back under EDIT_FOR_NOW_ADDR as the "value" extra.
                startActivityForResult(intent, EDIT_FOR_NOW_ADDR);
                break;
            case R.id.user_signer_layout:// 个性签名
                Intent intent_signer = new Intent(this.getApplicationContext(), UserInfoSignerEditActivity.class);
                // Passes the current signature to the editor, or an empty string when it is blank,
                // so the editor starts from what is shown.
                if (user_signer_et != null && !CommStringUtil.isNullOrNothing(user_signer_et.getText().toString())) {
                    intent_signer.putExtra("value", user_signer_et.getText().toString());

                } else {
                    intent_signer.putExtra("value", "");
                }
                startActivityForResult(intent_signer, EDIT_FOR_SIGNER);
                break;
        }
    }

    /**
     * These request codes must stay different from 5, 6 and 7, because onActivityResult and
     * moreAction tell results apart only by request code.
     */
    private final int EDIT_FOR_NOW_ADDR = 2; // 现居住地
    private final int EDIT_FOR_SIGNER = 3; // 个性签名

    // FLAG_CHOOSE_IMG=5选择照片，FLAG_CHOOSE_PHONE=6相机拍摄，FLAG_MODIFY_FINISH=7截取好图片
    private static final int FLAG_CHOOSE_IMG = 5, FLAG_CHOOSE_PHONE = 6, FLAG_MODIFY_FINISH = 7;
    // 存放拍收照片文件夹路径
    public static final File FILE_PIC_SCREENSHOT = new File(Environment.getExternalStorageDirectory()
        + Constant.COMPANY_IMG_HIDE, "/img_temp");
    // 存放拍摄的照片文件名称
    private String localTempImageFileName = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Address and signature are applied whenever data is present, whatever the result code,
        // but only a non-empty "value" replaces the text.
        if (data != null) {
            switch (requestCode) {
                case EDIT_FOR_NOW_ADDR:// 现居住地
                    String addr = data.getStringExtra("value");
                    if (addr != null && addr.length() > 0) {
                        this.user_address_et.setText(addr);
                    }
                    break;
                case EDIT_FOR_SIGNER: // 个性签名
                    String user_signer = data.getStringExtra("value");
                    if (user_signer != null && user_signer.length() > 0) {
                        this.user_signer_et.setText("" + user_signer);
                    }
                    break;
            }
        }
        // Runs for every result, even when data is null, because the camera result is found from
        // the saved file name rather than from data.
        moreAction(requestCode, resultCode, data);
    }

    private void moreAction(int requestCode, int resultCode, Intent data) {
        // Gallery pick: resolves the picked image to a file path and hands it to the crop screen.
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) // 相册
        {
            if (data != null) {
                Uri uri = data.getData();
                // A URI with an authority is looked up through the MediaStore DATA column to get a
                // file path; a URI with no authority has its own path used directly.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                    // 返回 没找到选择图片
                    if (null == cursor) {
                        Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    } else {
                        // 光标移动至开头 获取图片路径
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // No rows, or no DATA column in the result, means there is no path to
                        // crop, so the cursor is closed, a toast is shown and the method returns.
                        if (!cursor.moveToFirst() || columnIndex < 0) {
                            cursor.close();
                            Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String path = cursor.getString(columnIndex);
                        // Closed once the path is read, before the crop screen starts.
                        cursor.close(); // 返回

                        // 跳转到截取图片
                        Intent intent = new Intent(this, CropImageActivity.class);
                        intent.putExtra("path", path);
                        // CropImageActivity is expected to return the cropped file as a "path"
                        // extra under FLAG_MODIFY_FINISH.
                        startActivityForResult(intent, FLAG_MODIFY_FINISH);
                    }
                } else {
                    Log.i("头像", "path=" + uri.getPath());
                    Intent intent = new Intent(this, CropImageActivity.class);
                    intent.putExtra("path", uri.getPath());
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                }
            }
        } else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == Activity.RESULT_OK) { // 照相
            // Camera capture: rebuilds the file from the folder and the name chosen in setAvatar
            // just before the camera was launched.
            File picFile = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);// 图片的文件路径
            // 跳转到截取图片
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("path", picFile.getAbsolutePath());
            startActivityForResult(intent, FLAG_MODIFY_FINISH);
        } else if (requestCode == FLAG_MODIFY_FINISH && resultCode == Activity.RESULT_OK) { // 裁剪头像成功
            if (data != null) {
                // The cropped image is uploaded at once, without waiting for the save button.
                String path = data.getStringExtra("path");
                Log.i("头像", "截取到的图片路径是 = " + path);
                // 上传头像
                uploadAvatar(path);
            }
        }
    }

    /**
     * Shows an action sheet with two choices, gallery or camera; each choice starts an activity
     * whose result returns through moreAction.
     */
    private void setAvatar() {
        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("选择照片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                Intent intent = new Intent();
                /* 开启Pictures画面Type设定为image */
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*"); // 设置文件类型
                startActivityForResult(intent, UserInfoEditActivity.FLAG_CHOOSE_IMG);

            }
        }).addSheetItem("相机拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // The camera is offered only while external storage is mounted; otherwise the tap
                // does nothing.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        // The name is the current time in milliseconds plus ".png", so each
                        // capture gets a new file, and the name is kept in a field for moreAction
                        // to find.
                        localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";

                        File filePath = UserInfoEditActivity.FILE_PIC_SCREENSHOT;
                        // Creates the temp folder if needed so the camera app has somewhere to
                        // write.
                        if (!filePath.exists()) {
                            filePath.mkdirs();
                        }

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File f = new File(filePath, localTempImageFileName);
                        Uri u = Uri.fromFile(f);
                        intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                        // EXTRA_OUTPUT tells the camera app to write the full image to this file
                        // URI instead of returning a thumbnail in the result.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        // If no activity can handle the capture intent, the exception is caught
                        // and the tap has no visible effect.
                        startActivityForResult(intent, UserInfoEditActivity.FLAG_CHOOSE_PHONE);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        }).show();
    }

    HttpHandler avatarHandler = null;

    private void uploadAvatar(String path) {
        // Only the string "OK", in any case, lets the upload go ahead; any other result is shown
        // to the user as a toast.
        String result = NetUtil.isConnected(this.getApplicationContext());
        if (result.equalsIgnoreCase("OK")) {
            // Created the first time, then shown again only if it is not already visible.
            if (avatarUploadDialog == null) {
                avatarUploadDialog = new DialogForLoading(this, "正在上传...");
                avatarUploadDialog.show();
            } else if (!avatarUploadDialog.isShowing()) {
                avatarUploadDialog.show();
            }

            File avatarFile = new File(path);

            RequestParams params = new RequestParams();
            params.addBodyParameter("suiCode", MainApplication.currUserCode);
            // Sent as a multipart POST with the user code and the cropped image file.
            params.addBodyParameter("image", avatarFile, "multipart/form-data");

            avatarHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/headPhoto.json", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The body must be a valid JSON object; its "sysUserInfo" field is parsed into
                    // the updated user record.
                    if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                        SysUserInfo user = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("sysUserInfo"), SysUserInfo.class);

                        if (user == null) {
                            doFailure(avatarUploadDialog);
                        } else {
                            try {
                                // A record with a blank suiCode counts as a failure, so nothing is
                                // saved locally.
                                if (CommStringUtil.isNullOrNothing(user.getSuiCode())) {
                                    doFailure(avatarUploadDialog);
                                } else {
                                    // Replaces the cached user row, and the next lines write the
                                    // user code, username and password into the "FILE_NAME"
                                    // preferences.
                                    MainApplication.dbUtils.saveOrUpdate(user);

                                    // 保存账户信息
                                    CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_CODE", user.getSuiCode());
                                    CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_NAME", user.getSuiUsername());
                                    CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_PWD", user.getSuiPassword());

                                    ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.net_success));

                                    // Shows the avatar URL returned by the server, not the local
                                    // cropped file.
                                    if (!CommStringUtil.isNullOrNothing(user.getSuiHead())) {
                                        MainApplication.bitmapUtils.display(user_avatar_iv, user.getSuiHead());
                                    }
                                    if (avatarUploadDialog != null && avatarUploadDialog.isShowing()) {
                                        avatarUploadDialog.dismiss();
                                    }
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                                doFailure(avatarUploadDialog);
                            }
                        }
                    } else {
                        doFailure(avatarUploadDialog);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    doFailure(avatarUploadDialog);
                }
            });

        } else {
            ToastUtil.showToast(this.getApplicationContext(), result);
        }
    }

    /**
     * Shared by the avatar and save flows: shows the generic network failure text and dismisses
     * whichever dialog is passed in, if it is showing.
     */
    private void doFailure(DialogForLoading dialog) {
        ToastUtil.showToast(this.getApplicationContext(), this.getResources().getString(R.string.net_false));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void titleRightEvent(View v) {
        // Same connectivity check as the avatar upload; a non-"OK" result is shown instead of
        // saving.
        String result = NetUtil.isConnected(this.getApplicationContext());
        if (result.equalsIgnoreCase("OK")) {
            save();
        } else {
            ToastUtil.showToast(this.getApplicationContext(), result);
        }
    }

    HttpHandler httpHandler = null;

    void save() {
        // Prepending "" makes the nickname a non-null string before the length check.
        String suiNickname = "" + regist_nickname_et.getText().toString();
        // The nickname is checked against the bounds 1 and 32, which are also the numbers shown in
        // the warning, and no request is sent when the check fails.
        if (!HStringUtil.isBetweenAtoB(suiNickname, 1, 32)) {
            HToastUtil.showShort(String.format("昵称长度应为%d至%d个字符", 1, 32));
            return;
        }

        // 弹出loading
        if (userInfoUploadDialog == null) {
            userInfoUploadDialog = new DialogForLoading(this, "正在保存...");
            userInfoUploadDialog.show();
        } else if (!userInfoUploadDialog.isShowing()) {
            userInfoUploadDialog.show();
        }

        // Reading the fields, looking up the location and building the request all happen on this
        // new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String suiBabyBirthday = "" + birthday_et.getText().toString(); // 出生日期
                String suiCurrAddress = "" + user_address_et.getText().toString(); // 现居住地
                String suiDescription = "" + user_signer_et.getText().toString(); // 个人签名

                // 1 means female and 0 means male, the same encoding setUserInfo reads back.
                String suiBabySex = "";
                if (isFemale) {
                    suiBabySex = "1";
                } else {
                    suiBabySex = "0";// 男=0，女=1
                }

                // suiEmail is always sent as an empty string.
                String suiEmail = "";
                String suiProvince = "";
                String suiCity = "";
                String suiDistrict = "";
                String suiAddress = "";
                // Province, city, district and address come from LocationUtil, not from the form,
                // and stay empty when no location is returned; the form's address is sent
                // separately as suiCurrAddress.
                LocationEntity loc = LocationUtil.getLocationEntity(getApplicationContext());
                if (loc != null) {
                    suiProvince = "" + loc.getProvince();
                    suiCity = "" + loc.getCity();
                    suiDistrict = "" + loc.getDistrict();
                    suiAddress = "" + loc.getAddress();
                }

                // 开始上传
                RequestParams params = new RequestParams();
                params.addBodyParameter("suiCode", MainApplication.currUserCode);
                params.addBodyParameter("suiNickname", suiNickname);
                params.addBodyParameter("suiBabyBirthday", suiBabyBirthday);
                params.addBodyParameter("suiBabySex", suiBabySex);

                params.addBodyParameter("suiProvince", suiProvince);
                params.addBodyParameter("suiCity", suiCity);
                params.addBodyParameter("suiDistrict ", suiDistrict);
                params.addBodyParameter("suiAddress", suiAddress);
                params.addBodyParameter("suiCurrAddress", suiCurrAddress);
                params.addBodyParameter("suiEmail", suiEmail);
                params.addBodyParameter("suiDescription", suiDescription);

                // Cancels a save request that is still running, so only the latest request can
                // deliver a result.
                if (httpHandler != null && !httpHandler.isCancelled()) {
                    httpHandler.cancel();
                }
                httpHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/information.json", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                            // Parsed the same way as in the avatar flow, but here any non-null
                            // record is accepted without checking suiCode.
                            SysUserInfo user = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("sysUserInfo"), SysUserInfo.class);
                            if (user == null) {
                                failure();
                            } else {
                                try {
                                    MainApplication.dbUtils.saveOrUpdate(user);

                                    // what 1 tells MHandler that the save worked; the empty obj is
                                    // not read.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "";
                                    new MHandler(UserInfoEditActivity.this).sendMessage(msg);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    failure();
                                }
                            }
                        } else {
                            failure();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        failure();
                    }

                    // Reports failure as what 0 with the net_false text; MHandler shows its own
                    // toast through doFailure and does not read this text.
                    private void failure() {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = getResources().getString(R.string.net_false);
                        new MHandler(UserInfoEditActivity.this).sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Static and holding the activity only through a WeakReference, so a pending message does not
     * keep the activity strongly reachable.
     */
    static class MHandler extends Handler {

        WeakReference<UserInfoEditActivity> outerClass;

        MHandler(UserInfoEditActivity activity) {
            outerClass = new WeakReference<UserInfoEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoEditActivity theClass = outerClass.get();

            // 0 means the save failed and 1 means it succeeded, as set in the save callbacks.
            switch (msg.what) {
                case 0:
                    String obj = (String) msg.obj;

                    // On failure the save dialog is dismissed but the screen stays open, so the
                    // user can try again.
                    theClass.doFailure(theClass.userInfoUploadDialog);

                    break;
                case 1:

                    if (theClass.userInfoUploadDialog != null && theClass.userInfoUploadDialog.isShowing()) {
                        theClass.userInfoUploadDialog.dismiss();
                    }

                    // Only where equal to 1 opens MainActivity, with empty name and pwd extras,
                    // before finishing; any other value just finishes.
                    if (theClass.where == 1) {
                        Intent mainIntent = new Intent(theClass, MainActivity.class);
                        mainIntent.putExtra("name", "");
                        mainIntent.putExtra("pwd", "");
                        theClass.startActivity(mainIntent);
                    }

                    theClass.finish();

                    break;
            }
        }
    }
}
