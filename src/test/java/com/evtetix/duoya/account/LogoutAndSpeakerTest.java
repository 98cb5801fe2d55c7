/*
 * Covers logging out and connecting the speaker. The logout test starts real playback of a known
 * URL. It then checks that the settings screen's logout stops the sound, stops MainService, clears
 * the stored user code and finishes the open screens, and that the welcome screen afterwards sends
 * the user to login. The speaker test starts with no connection, follows the tab's Bluetooth icon
 * to the device list, connects the one device found, and checks that the tab's icon changes after
 * the main screen is paused and resumed.
 */
package com.evtetix.duoya.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainService;
import com.evtetix.duoya.R;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.ui.activity.BlueToothMainActivity;
import com.evtetix.duoya.ui.activity.SettingMainActivity;
import com.evtetix.duoya.user.view.LoginActivity;
import com.evtetix.duoya.user.view.LoginWelcomeActivity;
import com.evtetix.lib.util.CommSharedPreferUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out; connect the speaker from a tab. */
@RunWith(RobolectricTestRunner.class)
public class LogoutAndSpeakerTest {

    @Test
    public void logOutStopsPlaybackAndClosesEveryScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestEnv.bindPlayer();
        String url = TestEnv.SERVER.url() + "files/story1.wav";
        // Giving the shadow media player a 60,000 ms duration for this URL lets it prepare and
        // play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = TestEnv.openMain(TestEnv.login(TestEnv.USER, "123456"));
        // Playback reads the static PlayingInfo.mp3Info, so the story must be set before
        // doCreatePlay.
        PlayingInfo.mp3Info = new SysStoryInfo();
        PlayingInfo.mp3Info.setSsiFileUrl(url);
        MainActivity.doCreatePlay();
        assertTrue(TestEnv.waitFor(MainActivity::isPlaying));

        SettingMainActivity setting = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        setting.findViewById(R.id.btn_logout).performClick();
        assertTrue(TestEnv.waitFor(() -> !MainActivity.isPlaying()));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The default "?" tells an absent key apart from the empty value that logout must write.
        assertEquals("", CommSharedPreferUtil.getString(app, "FILE_NAME", "USER_CODE", "?"));
        // Both the main screen and the settings screen must be finishing after logout.
        assertTrue(main.isFinishing() && setting.isFinishing());

        // With no stored user left, the welcome screen must route to LoginActivity.
        Robolectric.buildActivity(LoginWelcomeActivity.class).setup();
        assertTrue(TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectTheSpeakerFromATabsBluetoothIcon() throws Exception {
        // The connection is static and may be left over from another test, so it is cleared to
        // start with no speaker.
        MainActivity.mBluzManager = null;
        MainActivity main = TestEnv.openMain(TestEnv.login(TestEnv.USER, "123456"));
        // The visible tab is an activity hosted by MainActivity's LocalActivityManager, so its
        // views are searched there.
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        ImageView icon = (ImageView) tab.findViewById(R.id.title_left_iv);
        assertEquals(R.mipmap.bluetooth_btn_un, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BlueToothMainActivity.class.getName(), intent.getComponent().getClassName());
        Activity bluetooth = Robolectric.buildActivity(BlueToothMainActivity.class, intent).setup().get();
        ListView list = (ListView) bluetooth.findViewById(R.id.listView);
        // The list must show exactly one device, and nothing is connected until a row is tapped.
        assertTrue(TestEnv.waitFor(() -> list.getCount() == 1));
        assertNull(MainActivity.mBluzManager);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Connecting sets the static manager and rewrites the row's text, so both are polled.
        assertTrue(TestEnv.waitFor(() -> MainActivity.mBluzManager != null
                && list.getAdapter().getItem(0).toString().endsWith("已连接")));

        // Back on the tab: it shows the speaker connected.
        bluetooth.finish();
        // The tab refreshes its icon only when the host is paused and resumed, so both lifecycle
        // calls are made before the drawable is checked.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(R.mipmap.bluetooth_btn, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
