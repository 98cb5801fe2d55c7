/*
 * Checks the start and login flow: without a saved login the welcome screen opens LoginActivity,
 * and after a login it opens MainActivity. A login stores the user in the app database and its
 * code in shared preferences, and the later start depends on that state.
 */
package com.evtetix.duoya.user;

import android.content.Intent;
import android.widget.EditText;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.user.view.LoginActivity;
import com.evtetix.duoya.user.view.LoginWelcomeActivity;
import com.evtetix.lib.util.CommSharedPreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and log in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Test
    public void startWithoutSavedLoginShowsLogin() throws Exception {
        // The welcome screen chooses its next screen asynchronously. peekNextStartedActivity waits
        // without consuming the Intent, and getNextStartedActivity then takes it.
        Robolectric.buildActivity(LoginWelcomeActivity.class).setup();
        assertTrue(TestEnv.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginOpensMainWithFourTabsAndSavesTheUser() throws Exception {
        // TestEnv.login returns the Intent that opens MainActivity, or null when the server
        // refuses.
        Intent main = TestEnv.login(TestEnv.USER, "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The user row is stored under MainApplication.currUserCode, and the same code is saved
        // under USER_CODE in the FILE_NAME preferences.
        SysUserInfo saved = MainApplication.dbUtils.findById(SysUserInfo.class, MainApplication.currUserCode);
        assertEquals(TestEnv.USER, saved.getSuiUsername());
        assertEquals(MainApplication.currUserCode,
                CommSharedPreferUtil.getString(RuntimeEnvironment.getApplication(), "FILE_NAME", "USER_CODE", ""));
        MainActivity activity = TestEnv.openMain(main);
        // Each of the four tab views must exist in the opened home.
        for (int id : new int[]{R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4}) {
            assertNotNull(activity.findViewById(id));
        }
        // A saved login now goes straight to MainActivity.
        Robolectric.buildActivity(LoginWelcomeActivity.class).setup();
        assertTrue(TestEnv.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrEmptyNameIsRefused() throws Exception {
        assertNull(TestEnv.login(TestEnv.USER, "wrong-password"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.login_input_name), ShadowToast.getTextOfLatestToast());
    }
}
