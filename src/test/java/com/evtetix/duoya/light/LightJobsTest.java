/*
 * Exercises the sleep, bath and player light screens against the BluzManager the app talks to.
 * Each test either starts with no connection or connects through the Bluetooth screen in start().
 * It then opens screens by clicking and building the intent each click started, and checks what
 * reached the device (isLightOn, getBrightness and ask() replies) together with toasts, dialogs,
 * drawables and local database records. Static state is shared between tests:
 * MainActivity.mBluzManager, BluzManager.waterTemperature, PlayingInfo and the default time zone.
 * The @Before and @After methods reset these so that each test sees the same start. Timers and
 * delayed readings are driven by advancing the main looper's clock.
 */
package com.evtetix.duoya.light;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.MainService;
import com.evtetix.duoya.R;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.comm.media.voiceplayer.Preferences;
import com.evtetix.duoya.entity.LightRecordForSleep;
import com.evtetix.duoya.music_story.v.SleepMainListActivity;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.BathLightMainActivity;
import com.evtetix.duoya.ui.activity.BathMainActivity;
import com.evtetix.duoya.ui.activity.BathMusicMainActivity;
import com.evtetix.duoya.ui.activity.BlueToothMainActivity;
import com.evtetix.duoya.ui.activity.SleepMainActivity;
import com.evtetix.duoya.ui.activity.StoryClassForBathListMainActivity;
import com.evtetix.duoya.ui.activity.StoryClassForBathMusicAddMainActivity;
import com.evtetix.duoya.ui.activity.StoryClassForBathStoryAddMainActivity;
import com.evtetix.duoya.ui.activity.StoryClassForSleepMainActivity;
import com.evtetix.duoya.ui.activity.StoryMusicClassForBathListMainActivity;
import com.evtetix.duoya.ui.activity.StoryMusicClassForSleepListMainActivity;
import com.welnevan.lib.view.timerpicker.PickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sleep, bath, player light, over the speaker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LightJobsTest {
    /**
     * The application shadow records launched screens, services, popups and toasts, and open() and
     * the tests read them from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * It is set by start(), so tests that skip start() must not use it.
     */
    private Activity home;
    /**
     * The zone is captured when the test instance is built, before e2 replaces the JVM-wide
     * default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void noSpeaker() {
        // The speaker connection is static, so without clearing it a test would start connected
        // from the one before.
        MainActivity.mBluzManager = null;
        // Tests change the reported water temperature, so each test starts it back at 375.
        BluzManager.waterTemperature = 375;
    }

    @After
    public void restoreZone() {
        // Without this, e2's "noon" zone would stay in place for every later test in the JVM.
        TimeZone.setDefault(zone);
    }

    /** Logs in and opens the home tab; with speaker, connects it through the Bluetooth screen. */
    private void start(boolean speaker) throws Exception {
        TestEnv.bindPlayer();
        MainActivity main = TestEnv.openMain(TestEnv.login(TestEnv.USER, "123456"));
        // The home tab is the hosted activity registered under "one", and its title and buttons
        // are the entry points to every screen used here.
        home = main.getLocalActivityManager().getActivity("one");
        if (speaker) {
            BlueToothMainActivity bt = open(home.findViewById(R.id.title_left_iv), BlueToothMainActivity.class);
            ListView list = (ListView) bt.findViewById(R.id.listView);
            assertTrue(TestEnv.waitFor(() -> list.getCount() > 0));
            // The first found device is tapped, and the connection is made when the static manager
            // is set.
            list.performItemClick(null, 0, 0);
            assertTrue(TestEnv.waitFor(() -> MainActivity.mBluzManager != null));
        }
    }

    /** Clicks v and builds the activity it starts, which must be of class cls. */
    private <T extends Activity> T open(View v, Class<T> cls) throws Exception {
        v.performClick();
        // The wait's result is not asserted here; if nothing was started, the next line fails on a
        // null intent.
        TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent so that it receives its extras.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void e1WeeklySleepStar() throws Exception {
        start(true);
        SleepMainActivity sleep = open(home.findViewById(R.id.duoya_hone_sleep_iv), SleepMainActivity.class);
        // The third star's button opens a popup, and the popup's buttons set colour 6 and level 2.
        sleep.findViewById(R.id.sleep_main_line_3_btn).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.rd_6).performClick();
        popup.findViewById(R.id.color_control_rb_2).performClick();
        // Level button 2 gives brightness 15 on the device. In e2, button 0 gives 5.
        assertTrue(TestEnv.waitFor(() -> MainActivity.mBluzManager.getBrightness() == 15));
        assertTrue(TestEnv.waitFor(() -> {
            // The record is kept under the screen's id, and the test polls until it holds star 3,
            // colour 6 and level 2.
            LightRecordForSleep r = MainApplication.dbUtils.findById(LightRecordForSleep.class, sleep.id);
            return r != null && r.getLrWhichLight() == 3 && r.getLrWhichColor() == 6 && r.getLrWhichLevel() == 2;
        }));
        ImageView star = (ImageView) sleep.findViewById(R.id.sleep_main_line_3_iv2);
        assertEquals(R.drawable.sleep_main_star_3_blue, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Once today's star is lit, the other stars are locked.
        shadowOf(app).getLatestPopupWindow().dismiss();
        View other = sleep.findViewById(R.id.sleep_main_line_5_btn);
        // Locking is shown by the other stars' buttons stopping being clickable.
        assertTrue(TestEnv.waitFor(() -> !other.isClickable()));
    }

    @Test
    public void sleepStarsOfOtherWeeksAreDroppedAndTodaysStarLocksTheRest() throws Exception {
        String today = MainApplication.SDF_yyyyMMdd.format(new Date());
        // Eight days back always falls in another seven-day week, so the screen has to delete that
        // record when it opens.
        String lastWeek = MainApplication.SDF_yyyyMMdd.format(new Date(System.currentTimeMillis() - 8 * 86400000L));
        MainApplication.dbUtils.saveOrUpdate(new LightRecordForSleep(lastWeek, 1, 2, 1));
        MainApplication.dbUtils.saveOrUpdate(new LightRecordForSleep(today, 4, 5, 1));
        SleepMainActivity sleep = Robolectric.buildActivity(SleepMainActivity.class).setup().get();
        assertTrue(TestEnv.waitFor(() -> MainApplication.dbUtils.findById(LightRecordForSleep.class, lastWeek) == null));
        // Today's record locks the other stars, so star 2 is not clickable, while star 4, the one
        // in today's record, stays clickable.
        assertTrue(TestEnv.waitFor(() -> !sleep.findViewById(R.id.sleep_main_line_2_btn).isClickable()));
        assertTrue(sleep.findViewById(R.id.sleep_main_line_4_btn).isClickable());
        sleep.findViewById(R.id.sleep_main_line_2_btn).performClick();
        assertEquals("请选择今天已经点亮的星星", ShadowToast.getTextOfLatestToast());
        // Tapping a locked star shows the toast and opens no popup.
        assertEquals(null, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void bathWithoutProbeOrWithARunningSleepTimer() throws Exception {
        start(true);
        BluzManager device = MainActivity.mBluzManager;
        BathMainActivity bath = open(home.findViewById(R.id.duoya_hone_xizao_iv), BathMainActivity.class);
        // No probe in the water: measuring shows 0 and switches the light off.
        BluzManager.waterTemperature = 0;
        device.sendCustomCommand(BluzManager.buildKey(4, 0x91), 1, 0, null);
        bath.findViewById(R.id.bath_main_CeWen_layout).performClick();
        // Advancing the clock by 500 ms lets the screen's delayed reading run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(TestEnv.waitFor(() -> !device.isLightOn()));
        assertEquals("0℃", ((TextView) bath.findViewById(R.id.t_tip_value)).getText().toString());
        // The speaker still holds a sleep off-timer: the light button offers to stop it first.
        device.sendCustomCommand(BluzManager.buildKey(4, 0xA0), 1, 0, null);
        device.sendCustomCommand(BluzManager.buildKey(4, 0x9B), 30, 0, null);
        // Earlier dialogs are cleared so the wait below can only be met by the dialog this tap
        // shows.
        ShadowAlertDialog.reset();
        bath.findViewById(R.id.bath_main_light_layout).performClick();
        assertTrue(TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The 30 passed to the device above is the minute count the dialog reports.
        assertEquals("睡觉定时还剩余 30 分钟，要停止睡觉定时吗？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertEquals(BathLightMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Confirming opens the light screen, and the device then answers 0 to this query.
        assertTrue(TestEnv.waitFor(() -> ask(0x9D) == 0));
    }

    @Test
    public void e2SleepLightSwitchBrightnessAndOffTimer() throws Exception {
        // The app counts the off time within today: a zone where it is now about noon leaves 23:59 ahead at any hour.
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - System.currentTimeMillis() % 86400000L), "noon"));
        start(true);
        BluzManager device = MainActivity.mBluzManager;
        SleepMainActivity sleep = open(home.findViewById(R.id.duoya_hone_sleep_iv), SleepMainActivity.class);
        sleep.findViewById(R.id.light_layout).performClick();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        View popup = window.getContentView();
        // Opening the light popup by itself switches the light on.
        assertTrue(TestEnv.waitFor(device::isLightOn));
        popup.findViewById(R.id.color_control_rb_0).performClick();
        assertTrue(TestEnv.waitFor(() -> device.getBrightness() == 5));
        popup.findViewById(R.id.time_switcher_iv).performClick();
        // Dragging both pickers to their last items selects 23 and 59.
        dragToEnd(popup.findViewById(R.id.minute_pv));
        dragToEnd(popup.findViewById(R.id.second_pv));
        // Dismissing the popup is what makes the confirmation dialog appear.
        window.dismiss();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("让宝宝 23:59 关灯睡觉吗？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        // The preference is written after the OK tap, so it is polled.
        assertTrue(TestEnv.waitFor(() -> (Boolean) Preferences.getValue(app, "sleepTimerSwitch", false)));

        // Opened again, the popup shows the off time from the minutes the device reports left.
        sleep.findViewById(R.id.light_layout).performClick();
        popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // As the 23 and 59 checks show, the picker with id minute_pv holds hours and the one with
        // second_pv holds minutes.
        PickerView hour = (PickerView) popup.findViewById(R.id.minute_pv), minute = (PickerView) popup.findViewById(R.id.second_pv);
        assertTrue(TestEnv.waitFor(() -> "23".equals(hour.getCurrValue()) && "59".equals(minute.getCurrValue())));
        popup.findViewById(R.id.ll_color_control_close_layout).performClick();
        // The close row switches the light off.
        assertTrue(TestEnv.waitFor(() -> !device.isLightOn()));
    }

    @Test
    public void f1BathTimerRunsAndCancels() throws Exception {
        start(false);
        BathMainActivity bath = open(home.findViewById(R.id.duoya_hone_xizao_iv), BathMainActivity.class);
        // The service is created here but not started; the command each timer change sends is
        // handed to it by setBathTimer.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // The toast count is taken now, so only toasts from the timer are counted.
        int toasts = ShadowToast.shownToastCount();
        setBathTimer(bath, true, service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // After 15 simulated minutes, exactly one toast has appeared.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("洗澡时间到了", ShadowToast.getTextOfLatestToast());
        setBathTimer(bath, true, service);
        // A second timer is set and then cancelled. Another 15 minutes then brings no toast, so
        // the cancel also dropped the timer that was pending.
        setBathTimer(bath, false, service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** Picks 15 minutes in the timer popup, answers its dialog and hands the started command to the service. */
    private void setBathTimer(BathMainActivity bath, boolean ok, ServiceController<MainService> service) {
        bath.findViewById(R.id.bath_main_time_layout).performClick();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        // Only the first picker is dragged; at its end it gives the 15 minutes the dialog shows.
        dragToEnd(window.getContentView().findViewById(R.id.minute_pv));
        window.dismiss();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("宝宝洗澡 15 分钟，是否确定？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(ok ? R.id.dialog_btn_ok : R.id.dialog_btn_cancel).performClick();
        Intent intent;
        // Started services without BATH_SECONDS, such as starts caused by other steps, are skipped
        // until the bath command is found.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.hasExtra(MainService.BATH_SECONDS));
        // OK sends 900 seconds (15 × 60), and cancel sends 0.
        assertEquals(ok ? 900 : 0, intent.getIntExtra(MainService.BATH_SECONDS, -1));
        // Passing the intent on makes MainService act on it exactly as it would after a real
        // start.
        service.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void f2WaterTemperature() throws Exception {
        // This differs from the @Before value, and the screen shows this reading as 37.4℃ in the
        // green band.
        BluzManager.waterTemperature = 365;
        start(true);
        BathMainActivity bath = open(home.findViewById(R.id.duoya_hone_xizao_iv), BathMainActivity.class);
        bath.findViewById(R.id.bath_main_CeWen_layout).performClick();
        // The first tap starts measuring and changes the button's label straight away.
        assertEquals("停止测温", ((TextView) bath.findViewById(R.id.bath_main_CeWen_tv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView value = (TextView) bath.findViewById(R.id.t_tip_value);
        assertTrue(TestEnv.waitFor(() -> value.getText().toString().equals("37.4℃")));
        ImageView band = (ImageView) bath.findViewById(R.id.thermometer_duoya_iv);
        assertEquals(R.drawable.thermometer_duoya_green, shadowOf(band.getDrawable()).getCreatedFromResId());
        // The light is on while measuring and goes off when measuring stops.
        assertTrue(TestEnv.waitFor(MainActivity.mBluzManager::isLightOn));
        bath.findViewById(R.id.bath_main_CeWen_layout).performClick();
        assertEquals("测 温", ((TextView) bath.findViewById(R.id.bath_main_CeWen_tv)).getText().toString());
        assertTrue(TestEnv.waitFor(() -> !MainActivity.mBluzManager.isLightOn()));
        // The query's answer after stopping is fixed at 0x0AFF.
        assertEquals(0x0AFF, ask(0x90));
    }

    @Test
    public void f3BathColourLight() throws Exception {
        start(true);
        BluzManager device = MainActivity.mBluzManager;
        BathMainActivity bath = open(home.findViewById(R.id.duoya_hone_xizao_iv), BathMainActivity.class);
        BathLightMainActivity light = open(bath.findViewById(R.id.bath_main_light_layout), BathLightMainActivity.class);
        // A colour button toggles: the first tap switches the light on and a second tap on the
        // same button switches it off. Both are checked synchronously.
        light.findViewById(R.id.rd_3).performClick();
        assertTrue(device.isLightOn());
        assertEquals(0x55FF, ask(0x90));
        light.findViewById(R.id.rd_3).performClick();
        assertFalse(device.isLightOn());
        light.findViewById(R.id.rd_1_0).performClick();
        // The two buttons in row 1 give 1 and 2 for this query, and the second also shows the tip
        // toast.
        assertTrue(TestEnv.waitFor(() -> ask(0x92) == 1));
        light.findViewById(R.id.rd_1_1).performClick();
        assertTrue(TestEnv.waitFor(() -> ask(0x92) == 2));
        assertEquals(light.getString(R.string.light_shanshuo_display_tip), ShadowToast.getTextOfLatestToast());
    }

    /** Asks the speaker (query cmd) and answers its reply; this takes the speaker's one listener. */
    private static int ask(int cmd) throws Exception {
        // The -1 marks "no answer yet". Because the wait's result is ignored, -1 is also what
        // comes back if no reply arrives.
        int[] answer = {-1};
        // Setting this listener replaces any listener the app had registered on the device.
        MainActivity.mBluzManager.setOnCustomCommandListener((what, arg1, arg2, data) -> answer[0] = arg2);
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3, cmd), 0, 0, null);
        TestEnv.waitFor(() -> answer[0] != -1);
        return answer[0];
    }

    /** Drags a picker as far as it goes, to its last item. */
    private static void dragToEnd(View picker) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share one timestamp. The move and the up go to y -100000, far past
            // any picker's end, so the picker stops at its last item.
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : -100000, 0));
        }
    }

    @Test
    public void e3LullabyListsPlayAndAdd() throws Exception {
        start(false);
        SleepMainActivity sleep = open(home.findViewById(R.id.duoya_hone_sleep_iv), SleepMainActivity.class);
        // Without a speaker, the list screen's own play bar leads on to the player.
        SleepMainListActivity lists = open(sleep.findViewById(R.id.main_light_layout), SleepMainListActivity.class);
        ListView like = list(lists, R.id.story_vp_1, 0);
        assertTrue(TestEnv.waitFor(() -> "摇篮曲".equals(name(like, 0))));
        // Adapter position 0 comes after the header rows, so the tap is offset by
        // getHeaderViewsCount().
        like.performItemClick(null, like.getHeaderViewsCount(), 0);
        assertEquals("摇篮曲", PlayingInfo.mp3Info.getSsiName());
        assertEquals("摇篮曲", ((TextView) lists.findViewById(R.id.playlist_item_name)).getText().toString());
        VoicePlayerMainActivity player = open(lists.findViewById(R.id.playlist_item_play), VoicePlayerMainActivity.class);
        // The player's light row is hidden in this case.
        assertEquals(View.GONE, player.findViewById(R.id.player_light_layout).getVisibility());

        // Switching to the user's own list shows the "+" on the title bar that leads to the
        // categories.
        lists.findViewById(R.id.story_mine_layout).performClick();
        StoryClassForSleepMainActivity classes = open(lists.findViewById(R.id.title_right_iv), StoryClassForSleepMainActivity.class);
        // Category group 1 of this screen leads to the sleep song list.
        StoryMusicClassForSleepListMainActivity songs = open(category(classes, 1), StoryMusicClassForSleepListMainActivity.class);
        // The song is added through the row's menu and confirmed against the server.
        addFirst(list(songs, R.id.story_vp_1, 0), "摇篮曲");
    }

    @Test
    public void f4BathMusicAndStories() throws Exception {
        start(false);
        BathMainActivity bath = open(home.findViewById(R.id.duoya_hone_xizao_iv), BathMainActivity.class);
        BathMusicMainActivity music = open(bath.findViewById(R.id.bath_main_music_layout), BathMusicMainActivity.class);
        ListView songs = list(music, R.id.music_class_view_page, 0);
        assertTrue(TestEnv.waitFor(() -> "洗刷刷".equals(name(songs, 0))));
        // Tapping a song puts its name in the play bar.
        songs.performItemClick(null, songs.getHeaderViewsCount(), 0);
        assertEquals("洗刷刷", ((TextView) music.findViewById(R.id.playlist_item_name)).getText().toString());
        // The title's right half switches the pager to the stories list.
        music.findViewById(R.id.title_center_right).performClick();
        ListView stories = list(music, R.id.story_class_view_page, 0);
        assertTrue(TestEnv.waitFor(() -> "小鸭子洗澡".equals(name(stories, 0))));

        // "+" on each tab's own list leads to that tab's kind of category list.
        music.findViewById(R.id.bath_story_mine_layout).performClick();
        StoryClassForBathStoryAddMainActivity addStory = open(music.findViewById(R.id.title_right_iv), StoryClassForBathStoryAddMainActivity.class);
        // Category group 1 of the story screen leads to the bath story list.
        StoryClassForBathListMainActivity bathStories = open(category(addStory, 1), StoryClassForBathListMainActivity.class);
        bathStories.findViewById(R.id.playlist_item_play).performClick(); // the play bar opens the player
        assertEquals(VoicePlayerMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        music.findViewById(R.id.title_center_left).performClick();
        music.findViewById(R.id.bath_music_mine_layout).performClick();
        StoryClassForBathMusicAddMainActivity addMusic = open(music.findViewById(R.id.title_right_iv), StoryClassForBathMusicAddMainActivity.class);
        // On the music screen the list is reached through category group 2.
        StoryMusicClassForBathListMainActivity bathSongs = open(category(addMusic, 2), StoryMusicClassForBathListMainActivity.class);
        addFirst(list(bathSongs, R.id.story_vp_1, 0), "洗刷刷");
    }

    @Test
    public void g2PlayerLightEffects() throws Exception {
        start(true);
        BluzManager device = MainActivity.mBluzManager;
        VoicePlayerMainActivity player = open(home.findViewById(R.id.title_right_iv), VoicePlayerMainActivity.class);
        player.findViewById(R.id.player_light_layout).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // The speaker starts in fixed white: the popup shows it and switches the light on.
        ImageView white = (ImageView) popup.findViewById(R.id.rd_4);
        // Opening the popup switches the light on, and the white button shows its "on" picture.
        assertTrue(TestEnv.waitFor(device::isLightOn));
        assertEquals(R.mipmap.bath_main_light_4_on, shadowOf(white.getDrawable()).getCreatedFromResId());
        popup.findViewById(R.id.rd_6).performClick();
        // Tapping the same colour twice switches the light off.
        popup.findViewById(R.id.rd_6).performClick();
        assertFalse(device.isLightOn());
        popup.findViewById(R.id.rd_1_1).performClick();
        // Choosing effect 2 switches the light back on.
        assertTrue(TestEnv.waitFor(() -> ask(0x92) == 2));
        assertTrue(device.isLightOn());
        // With the light back on, this query answers 0xFF1EFF.
        assertEquals(0xFF1EFF, ask(0x90));
    }

    @Test
    public void withoutSpeakerTheScreensOnlyAskToConnect() throws Exception {
        start(false);
        // The sleep and bath screens both show this string when there is no speaker, while the
        // player shows its own text.
        String ask = app.getString(R.string.blue_tooth_un_useful);
        SleepMainActivity sleep = open(home.findViewById(R.id.duoya_hone_sleep_iv), SleepMainActivity.class);
        sleep.findViewById(R.id.light_layout).performClick();
        assertEquals(ask, ShadowToast.getTextOfLatestToast());
        BathMainActivity bath = open(home.findViewById(R.id.duoya_hone_xizao_iv), BathMainActivity.class);
        for (int id : new int[]{R.id.bath_main_CeWen_layout, R.id.bath_main_light_layout}) {
            // Toasts are cleared before each tap so the assertion reads this tap's toast and not
            // the previous one.
            ShadowToast.reset();
            bath.findViewById(id).performClick();
            assertEquals(ask, ShadowToast.getTextOfLatestToast());
        }
        // The measure button keeps its idle label, so no measuring started.
        assertEquals("测 温", ((TextView) bath.findViewById(R.id.bath_main_CeWen_tv)).getText().toString());
        VoicePlayerMainActivity player = open(home.findViewById(R.id.title_right_iv), VoicePlayerMainActivity.class);
        player.findViewById(R.id.player_light_layout).performClick();
        assertEquals("请连接蓝牙后使用", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getLatestPopupWindow());
        // The intents for the screens opened above were already consumed by open(), so this checks
        // only that the light tap started nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** The list on page of the pager pagerId. */
    private static ListView list(Activity a, int pagerId, int page) {
        // The main looper is idled first so the pager's fragments have created their views.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) a.findViewById(pagerId);
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.listView);
    }

    /** The name shown in row i, or null while the list has no such row. */
    private static String name(ListView list, int i) {
        // Adapter index i becomes a child index by adding the headers and subtracting the first
        // visible position; with 1 header and position 0 shown, row 0 is child 1.
        View row = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
        return row == null || row.findViewById(R.id.name_tv) == null ? null : ((TextView) row.findViewById(R.id.name_tv)).getText().toString();
    }

    /** The first picture of category group g (in the order the server gives them) of a category screen, once loaded. */
    private static View category(Activity a, int g) throws Exception {
        ListView groups = (ListView) a.findViewById(R.id.listView);
        // Only the first group row is used, so the screen must have bound at least one row.
        assertTrue(TestEnv.waitFor(() -> groups.getChildCount() > 0));
        GridView grid = (GridView) groups.getChildAt(0).findViewById(R.id.listview_item_gridview);
        // The cell for g is built fresh from the grid's adapter rather than taken from the grid's
        // laid-out children, and its picture is what open() then clicks.
        return grid.getAdapter().getView(g, null, grid).findViewById(R.id.gridview_item_iv);
    }

    /** Adds the first row of a list to the user's own list through its "more" actions. */
    private static void addFirst(ListView list, String name) throws Exception {
        assertTrue(TestEnv.waitFor(() -> name.equals(name(list, 0))));
        // The more button expands the row, and the looper is idled so the add action exists before
        // it is tapped.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.more_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.story_2_layout).performClick();
        // The toast is shown synchronously, and the server's copy is then polled.
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The name is found by a substring search of the whole reply's JSON text.
        assertTrue(TestEnv.waitFor(() -> myMusic().contains(name)));
    }

    /** The user's own music list as the server holds it. */
    private static String myMusic() throws Exception {
        // Type "1" selects the music list, and the first 100 rows are enough for a freshly added
        // entry of this run's user.
        return TestEnv.post("findStoryLib", "susUserCode", MainApplication.currUserCode, "susType", "1", "page", "1", "rows", "100").toJSONString();
    }
}
