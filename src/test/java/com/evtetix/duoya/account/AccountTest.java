/*
 * Drives the account screens under Robolectric through registration, password recovery, password
 * change and rebinding of the security phone or e-mail. Each test clicks a view, then builds the
 * screen that click started with next(), which consumes that intent so the following step sees
 * only later launches. Fields are filled with type(). Results are checked three ways: against the
 * backend through TestEnv.SERVER (the latest verification code per account and the stored user
 * record), against the static MainApplication.currUser, and by logging in again. The NEXT counter
 * is shared by every test and keeps the phone numbers and mail addresses from repeating within one
 * run.
 */
package com.evtetix.duoya.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.ui.activity.AccountAndSecurityActivity;
import com.evtetix.duoya.ui.activity.SettingMainActivity;
import com.evtetix.duoya.user.view.AccountEmailBindingActivity;
import com.evtetix.duoya.user.view.AccountPhoneBindingActivity;
import com.evtetix.duoya.user.view.AccountPhoneBindingEditActivity;
import com.evtetix.duoya.user.view.AccountPwdEditActivity;
import com.evtetix.duoya.user.view.LoginActivity;
import com.evtetix.duoya.user.view.LoginFindPwd1Activity;
import com.evtetix.duoya.user.view.LoginFindPwd2Activity;
import com.evtetix.duoya.user.view.LoginFindPwdActivity;
import com.evtetix.duoya.user.view.LoginRegist2Activity;
import com.evtetix.duoya.user.view.LoginRegistActivity;
import com.evtetix.duoya.user.view.UserInfoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, recover and change the password, change the security phone/e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The seed is the clock modulo 90,000,000, so it starts below 90,000,000 and, after
     * increments, stays within the eight digits newPhone pads to. Seeding from the clock makes the
     * accounts of one run unlikely to collide with those a backend kept from an earlier run.
     */
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() % 90000000L);

    @Test
    public void registerThenCompleteTheProfile() throws Exception {
        // The new number has no account yet, so the registration below goes through to the code
        // screen.
        String phone = newPhone();
        Activity regist = fillRegistration(phone);
        regist.findViewById(R.id.btn_regist).performClick();
        Activity verify = next(LoginRegist2Activity.class);
        // The server must hold a code for this phone before the right one can be read and typed.
        // Waiting here also shows that the registration click made it send one.
        assertTrue(TestEnv.waitFor(() -> TestEnv.SERVER.lastCode(phone) != null));
        // A wrong code is refused, and the waiting dialog closes so that the right one can be sent.
        type(verify, R.id.find_id_code_et, "x");
        verify.findViewById(R.id.ok_btn).performClick();
        assertTrue(TestEnv.waitFor(() -> "验证失败，请重试".equals(ShadowToast.getTextOfLatestToast())));
        // The dialog checked is the one the code screen showed while the wrong code was being
        // checked; it has to be closed so that the second try is not blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(verify, R.id.find_id_code_et, TestEnv.SERVER.lastCode(phone));
        verify.findViewById(R.id.ok_btn).performClick();
        // After the right code, a dialog whose layout holds btn_regist appears. It is awaited by
        // that view, because an earlier dialog is still the latest one until then.
        assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_regist) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_regist).performClick();
        // The profile screen is started with the extra "where" set to 1; 0 would mean the extra
        // was missing.
        assertEquals(1, next(UserInfoEditActivity.class).getIntent().getIntExtra("where", 0));
        assertEquals("宝宝妈", TestEnv.SERVER.user(phone).getString("suiNickname"));
        assertEquals(phone, MainApplication.currUser.getSuiUsername());
        // Adding "" makes the expected value a String, so it compares with the chat login's
        // current user by text.
        assertEquals(MainApplication.currUser.getSuiImName() + "", EMChatManager.getInstance().getCurrentUser());
        assertNotNull(TestEnv.login(phone, "123456"));
    }

    @Test
    public void registrationRefusesATakenOrMalformedName() throws Exception {
        // TestEnv.USER already exists, so the server refuses the name.
        Activity regist = fillRegistration(TestEnv.USER);
        regist.findViewById(R.id.btn_regist).performClick();
        assertTrue(TestEnv.waitFor(() -> "帐号已存在,可尝试找回密码".equals(ShadowToast.getTextOfLatestToast())));
        // fillRegistration's next() already consumed the launch of the registration screen, so any
        // intent left here would mean the refusal opened a screen.
        assertNull(app().getNextStartedActivity());
        type(regist, R.id.regist_username_et, "not-a-phone");
        regist.findViewById(R.id.btn_regist).performClick();
        // This is read at once, without waitFor: the name format is refused before any request is
        // sent.
        assertEquals("用户名应为手机号或邮箱地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoverThePassword() throws Exception {
        // The user is made directly on the backend, with password 123456, and its own user name is
        // used as the phone.
        String phone = TestEnv.newUser(newPhone(), "n").getString("suiUsername");
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btn_findPwd).performClick();
        Activity find = next(LoginFindPwdActivity.class);
        type(find, R.id.username_et, phone);
        find.findViewById(R.id.ok_btn).performClick();
        Activity code = next(LoginFindPwd1Activity.class);
        assertTrue(TestEnv.waitFor(() -> TestEnv.SERVER.lastCode(phone) != null));
        // Prefixing "x" makes the code wrong whatever digits the server chose.
        type(code, R.id.find_id_code_et, "x" + TestEnv.SERVER.lastCode(phone));
        code.findViewById(R.id.ok_btn).performClick();
        assertTrue(TestEnv.waitFor(() -> code.getString(R.string.tip_for_findPwd).equals(ShadowToast.getTextOfLatestToast())));
        // A refused code must not move on to the reset screen.
        assertNull(app().getNextStartedActivity());
        type(code, R.id.find_id_code_et, TestEnv.SERVER.lastCode(phone));
        code.findViewById(R.id.ok_btn).performClick();
        Activity reset = next(LoginFindPwd2Activity.class);
        type(reset, R.id.find_new_pwd_et, "654321");
        reset.findViewById(R.id.ok_btn).performClick();
        // The reset screen finishes itself once the server has accepted the new password, so the
        // logins below see the change.
        assertTrue(TestEnv.waitFor(reset::isFinishing));
        // The old password must now fail and the new one must succeed.
        assertLoginRefused(phone, "123456");
        assertNotNull(TestEnv.login(phone, "654321"));
    }

    @Test
    public void changeThePasswordChecksTheRepeat() throws Exception {
        String phone = TestEnv.newUser(newPhone(), "n").getString("suiUsername");
        TestEnv.login(phone, "123456");
        Robolectric.buildActivity(SettingMainActivity.class).setup().get().findViewById(R.id.my_accounts_layout).performClick();
        next(AccountAndSecurityActivity.class).findViewById(R.id.pwd_layout).performClick();
        Activity edit = next(AccountPwdEditActivity.class);
        type(edit, R.id.binding_pwd_old, "123456");
        type(edit, R.id.binding_pwd_new, "abcdef");
        type(edit, R.id.binding_pwd_new_reset, "abcdeg");
        edit.findViewById(R.id.ok_btn).performClick();
        // The mismatch is toasted synchronously, so the repeat is checked before any request is
        // sent.
        assertEquals("前后输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.binding_pwd_new_reset, "abcdef");
        edit.findViewById(R.id.ok_btn).performClick();
        assertTrue(TestEnv.waitFor(edit::isFinishing));
        assertLoginRefused(phone, "123456");
        assertNotNull(TestEnv.login(phone, "abcdef"));
    }

    @Test
    public void changeTheSecurityPhone() throws Exception {
        // A second fresh number, different from the user's own, becomes the new security phone.
        String phone = newPhone();
        changeAccount(TestEnv.newUser(newPhone(), "n").getString("suiUsername"), R.id.phone_layout, AccountPhoneBindingActivity.class,
                R.id.binding_phone_et, R.id.binding_phone_yzm_et, R.id.binding_phone_yzm_btn, phone);
        // The record is looked up by the new phone, so the server must link it to this user.
        assertEquals(phone, TestEnv.SERVER.user(phone).getString("suiPhoneNo"));
        // currUser is updated asynchronously after the binding screen closes, so the check polls.
        assertTrue(TestEnv.waitFor(() -> phone.equals(MainApplication.currUser.getSuiPhoneNo())));
    }

    @Test
    public void changeTheSecurityEmail() throws Exception {
        String mail = "m" + NEXT.incrementAndGet() + "@example.com";
        // The user is created with a null name, leaving TestEnv to choose it; the name read back
        // from the record is what is logged in with.
        changeAccount(TestEnv.newUser(null, "n").getString("suiUsername"), R.id.email_layout, AccountEmailBindingActivity.class,
                R.id.binding_email_et, R.id.binding_email_yzm_et, R.id.binding_email_yzm_btn, mail);
        assertEquals(mail, TestEnv.SERVER.user(mail).getString("suiEmail"));
        assertTrue(TestEnv.waitFor(() -> mail.equals(MainApplication.currUser.getSuiEmail())));
    }

    /**
     * 设置 → 我的账号 → the phone or e-mail row: the current account is verified with a code, then the
     * binding screen asks a code for the new account; the screen closes on success.
     */
    private static void changeAccount(String old, int row, Class<? extends Activity> bindClass,
                                      int accountId, int codeId, int sendId, String account) throws Exception {
        // Both binding flows start from a logged-in user with the default password.
        TestEnv.login(old, "123456");
        Robolectric.buildActivity(SettingMainActivity.class).setup().get().findViewById(R.id.my_accounts_layout).performClick();
        next(AccountAndSecurityActivity.class).findViewById(row).performClick();
        Activity check = next(AccountPhoneBindingEditActivity.class);
        // No send button is tapped on the check screen before this wait, so the code for the
        // current account has to arrive as soon as that screen opens.
        assertTrue(TestEnv.waitFor(() -> TestEnv.SERVER.lastCode(old) != null));
        type(check, R.id.find_id_code_et, TestEnv.SERVER.lastCode(old));
        check.findViewById(R.id.ok_btn).performClick();
        // The check screen leads to the binding screen named by the caller, and next() asserts
        // that its class matches.
        Activity screen = next(bindClass);
        type(screen, accountId, account);
        screen.findViewById(sendId).performClick();
        // Here the code is sent by an explicit tap, and it is tracked under the new account rather
        // than the old one.
        assertTrue(TestEnv.waitFor(() -> TestEnv.SERVER.lastCode(account) != null));
        // A wrong code is refused, and the screen stays open for the right one.
        type(screen, codeId, "x");
        screen.findViewById(R.id.ok_btn).performClick();
        assertTrue(TestEnv.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // Unlike the registration flow, a wrong code here keeps the screen alive, so the right
        // code can be typed into the same instance.
        assertFalse(screen.isFinishing());
        type(screen, codeId, TestEnv.SERVER.lastCode(account));
        screen.findViewById(R.id.ok_btn).performClick();
        // Finishing is the only sign of success this helper checks; callers check the server and
        // currUser.
        assertTrue(TestEnv.waitFor(screen::isFinishing));
    }

    /** LoginActivity → 注册, with every field filled in and the birthday picked. */
    private static Activity fillRegistration(String name) throws Exception {
        // Every call builds a fresh LoginActivity and follows its register button.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btn_regist).performClick();
        Activity regist = next(LoginRegistActivity.class);
        type(regist, R.id.regist_username_et, name);
        type(regist, R.id.regist_pwd_et, "123456");
        type(regist, R.id.regist_nickname_et, "宝宝妈");
        regist.findViewById(R.id.regist_birthday_et).performClick();
        // Tapping the birthday field must open a DatePickerDialog as the latest dialog; otherwise
        // this cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field should read
        // 2020-05-17.
        picker.updateDate(2020, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field is filled after the positive button runs, so its text is polled.
        assertTrue(TestEnv.waitFor(() -> "2020-05-17".equals(((TextView) regist.findViewById(R.id.regist_birthday_et)).getText().toString())));
        return regist;
    }

    private static String newPhone() {
        // The counter is taken modulo 100,000,000 and padded to eight digits, so 1234 gives
        // 13900001234 and every number has 11 digits.
        return "139" + String.format("%08d", NEXT.incrementAndGet() % 100000000L);
    }

    /**
     * A fresh login screen is used, and refusal is recognised only by its toast.
     */
    private static void assertLoginRefused(String name, String pwd) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_name, name);
        type(login, R.id.et_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(TestEnv.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * The helper waits until some screen has been started, then takes that intent off the queue.
     * If it named another class, the assertion fails. The screen is built from that same intent so
     * that its extras, such as "where", reach it.
     */
    private static Activity next(Class<? extends Activity> cls) throws Exception {
        assertTrue(TestEnv.waitFor(() -> app().peekNextStartedActivity() != null));
        Intent intent = app().getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Every id passed here must belong to an EditText in that activity, or the cast fails.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
