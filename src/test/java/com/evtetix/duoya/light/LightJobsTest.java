package com.evtetix.duoya.light;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.comm.media.voiceplayer.PlayerService;
import com.evtetix.duoya.entity.LightRecordForSleep;
import com.evtetix.duoya.ui.activity.BlueToothMainActivity;
import com.evtetix.duoya.ui.activity.SleepMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1-E3 sleep, F1-F4 bath, G2 player light, over the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LightJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity home;

    @Before
    public void noSpeaker() {
        MainActivity.mBluzManager = null;
    }

    /** Logs in and opens the home tab; with speaker, connects it through the Bluetooth screen. */
    private void start(boolean speaker) throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                Robolectric.buildService(PlayerService.class).create().get().onBind(new Intent()));
        MainActivity main = TestEnv.openMain(TestEnv.login(TestEnv.USER, "123456"));
        home = main.getLocalActivityManager().getActivity("one");
        if (speaker) {
            BlueToothMainActivity bt = open(home.findViewById(R.id.title_left_iv), BlueToothMainActivity.class);
            ListView list = (ListView) bt.findViewById(R.id.listView);
            assertTrue(TestEnv.waitFor(() -> list.getCount() > 0));
            list.performItemClick(null, 0, 0);
            assertTrue(TestEnv.waitFor(() -> MainActivity.mBluzManager != null));
        }
    }

    /** Clicks v and builds the activity it starts, which must be of class cls. */
    private <T extends Activity> T open(View v, Class<T> cls) throws Exception {
        v.performClick();
        TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void e1WeeklySleepStar() throws Exception {
        start(true);
        SleepMainActivity sleep = open(home.findViewById(R.id.duoya_hone_sleep_iv), SleepMainActivity.class);
        sleep.findViewById(R.id.sleep_main_line_3_btn).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.rd_6).performClick();
        popup.findViewById(R.id.color_control_rb_2).performClick();
        assertTrue(TestEnv.waitFor(() -> MainActivity.mBluzManager.getBrightness() == 15));
        assertTrue(TestEnv.waitFor(() -> {
            LightRecordForSleep r = MainApplication.dbUtils.findById(LightRecordForSleep.class, sleep.id);
            return r != null && r.getLrWhichLight() == 3 && r.getLrWhichColor() == 6 && r.getLrWhichLevel() == 2;
        }));
        ImageView star = (ImageView) sleep.findViewById(R.id.sleep_main_line_3_iv2);
        assertEquals(R.drawable.sleep_main_star_3_blue, shadowOf(star.getDrawable()).getCreatedFromResId());
    }
}
