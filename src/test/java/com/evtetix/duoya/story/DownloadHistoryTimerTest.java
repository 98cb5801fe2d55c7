/*
 * Robolectric tests of story downloads, play history and the play timer. Before each test, setup
 * mounts external storage, binds the player and gives both story files a one-second length in
 * ShadowMediaPlayer, so playback runs on the shadow clock. Setup then opens the main screen as the
 * test user. Screens are reached by tapping and then building the next started activity, which
 * open() checks against the expected class. List helpers count and index rows past any headers and
 * footers.
 */
package com.evtetix.duoya.story;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.entity.SysStoryDownloadInfo;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.entity.SysStoryPlayHistoryInfo;
import com.evtetix.duoya.player.view.StoryPlayHistoryListActivity;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.StoryDownloadListActivity;
import com.evtetix.duoya.ui.activity.StorySearchListActivity;
import com.evtetix.duoya.ui.fragment.DownloadedFragment;
import com.evtetix.duoya.ui.fragment.DownloadingFragment;
import com.evtetix.lib.modularity.pcd_select.style1.widget.WheelView;
import com.evtetix.lib.util.HPreferences;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download and my downloads, play history, play timer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHistoryTimerTest {
    /**
     * The shared application whose shadow queues every started activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void openMainAsUser() throws Exception {
        // Downloads need external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestEnv.bindPlayer();
        for (String f : new String[]{"story1.wav", "story2.wav"}) {
            // Each file gets a 1000 ms duration and no prepare delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestEnv.SERVER.url() + "files/" + f),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        TestEnv.openMain(TestEnv.login(TestEnv.USER, "123456"));
    }

    /** Searches on the story search screen and taps the first result: the list plays and the player opens. */
    private VoicePlayerMainActivity playFromSearch(String keyword) throws Exception {
        StorySearchListActivity search = Robolectric.buildActivity(StorySearchListActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.title_center_tv)).setText(keyword);
        search.findViewById(R.id.title_right_iv).performClick();
        ListView list = (ListView) search.findViewById(R.id.listView);
        // Results arrive asynchronously, so the test waits before tapping the first row.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        shadowOf(list).performItemClick(0);
        return (VoicePlayerMainActivity) open(VoicePlayerMainActivity.class);
    }

    private Activity open(Class<? extends Activity> cls) throws Exception {
        // Peeking leaves the intent queued until getNextStartedActivity takes it.
        assertTrue(TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails fast if the tap opened a different screen.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The list of the screen's fragment of the given class. */
    private static ListView list(FragmentActivity activity, Class<?> fragment) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        // Throws, naming the fragment class, when the screen has no such fragment.
        throw new AssertionError(fragment);
    }

    /** Row i below the list's headers, as the list shows it. */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static int rows(ListView list) {
        // A null adapter counts as 0; e.g. 5 adapter items with one header and one footer give 3
        // rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void downloadFromPlayerShowsInProgressThenUnderDownloaded() throws Exception {
        VoicePlayerMainActivity player = playFromSearch("小兔");
        StoryDownloadListActivity downloads;
        // The server holds the file back while the download is shown in progress.
        synchronized (ReflectionHelpers.getField(TestEnv.SERVER, "backend")) {
            // A second tap does not download again.
            for (String toast : new String[]{"已开始下载", "已下载"}) {
                // The download option is the first entry of the player's "more" popup.
                player.findViewById(R.id.player_play_more).performClick();
                shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more_0_layout).performClick();
                // The first pass expects the "started" toast and the second pass the "already
                // downloaded" toast.
                assertEquals(toast, ShadowToast.getTextOfLatestToast());
            }
            player.findViewById(R.id.operation_list).performClick();
            player.findViewById(R.id.player_download_layout).performClick();
            downloads = (StoryDownloadListActivity) open(StoryDownloadListActivity.class);
            // This tab shows the downloads in progress.
            downloads.findViewById(R.id.story_mine_layout).performClick();
            ListView loading = list(downloads, DownloadingFragment.class);
            assertTrue(TestEnv.waitFor(() -> rows(loading) > 0));
            View item = row(loading, 0);
            assertEquals("小兔子乖乖", ((TextView) item.findViewById(R.id.download_label)).getText().toString());
            // Not loading yet, so the row's button starts it again.
            item.findViewById(R.id.download_stop_btn).performClick();
        }
        // Once the lock is released the file can arrive, and the database then gets a record keyed
        // by the story code.
        assertTrue(TestEnv.waitFor(() -> MainApplication.dbUtils.findById(SysStoryDownloadInfo.class, "S101") != null));
        ListView done = list(downloads, DownloadedFragment.class);
        // This tab shows the finished downloads.
        downloads.findViewById(R.id.story_like_layout).performClick();
        assertTrue(TestEnv.waitFor(() -> rows(done) > 0));
        assertEquals("小兔子乖乖", ((SysStoryInfo) done.getItemAtPosition(done.getHeaderViewsCount())).getSsiName());
        // ssiExtend5 is read as the local file path, and its size must equal the source file's.
        File file = new File(MainApplication.dbUtils.findById(SysStoryDownloadInfo.class, "S101").getSsiExtend5());
        assertEquals(new File("stubs/server/data/files/story1.wav").length(), file.length());
        // Cleared so the assertion below proves that the tap set it.
        PlayingInfo.mp3Info = null;
        shadowOf(done).performItemClick(done.getHeaderViewsCount());
        assertEquals("S101", PlayingInfo.mp3Info.getSsiCode());
    }

    @Test
    public void playHistoryListsNewestFirstAndPlaysAgain() throws Exception {
        playFromSearch("小兔");
        VoicePlayerMainActivity player = playFromSearch("三只");
        // Each search play adds one history record, so two plays give two.
        assertTrue(TestEnv.waitFor(() -> {
            List<SysStoryPlayHistoryInfo> l = MainApplication.dbUtils.findAll(SysStoryPlayHistoryInfo.class);
            return l != null && l.size() == 2;
        }));
        player.findViewById(R.id.operation_list).performClick();
        player.findViewById(R.id.player_history_layout).performClick();
        Activity history = open(StoryPlayHistoryListActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listView);
        assertEquals(2, rows(list));
        int first = list.getHeaderViewsCount();
        // History lists the latest play first, so the second search's story comes first.
        assertEquals("三只小猪", ((SysStoryInfo) list.getItemAtPosition(first)).getSsiName());
        assertEquals("小兔子乖乖", ((SysStoryInfo) list.getItemAtPosition(first + 1)).getSsiName());
        // Replaying the older story must make it the newest record, the first when ordered by
        // playDate newest first.
        shadowOf(list).performItemClick(first + 1);
        assertEquals("S101", PlayingInfo.mp3Info.getSsiCode());
        assertTrue(TestEnv.waitFor(() -> "S101".equals(MainApplication.dbUtils.<SysStoryPlayHistoryInfo>findAll(
                Selector.from(SysStoryPlayHistoryInfo.class).orderBy("playDate", true)).get(0).getSsiCode())));
        assertTrue(TestEnv.waitFor(MainActivity::isPlaying));
    }

    @Test
    public void playTimerByCountStopsAfterTheChosenNumberOfStories() throws Exception {
        // A broad keyword gives a result list of more than one story, so the player can move on to
        // the next story.
        VoicePlayerMainActivity player = playFromSearch("小");
        player.findViewById(R.id.operation_list).performClick();
        player.findViewById(R.id.player_history_layout).performClick();
        Activity history = open(StoryPlayHistoryListActivity.class);
        history.findViewById(R.id.iv_play_timer).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's second child holds the two wheels and its first child holds the buttons, the
        // third of which confirms.
        ViewGroup wheels = (ViewGroup) popup.getChildAt(1);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(2);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(1);
        ((ViewGroup) popup.getChildAt(0)).getChildAt(2).performClick();
        assertEquals("定量", HPreferences.getPreferences("TIMER_TYPE", ""));
        assertEquals("2首", HPreferences.getPreferences("TIMER_VALUE", ""));
        // Each story lasts a second of the player's clock.
        assertTrue(TestEnv.waitFor(() -> {
            // Advancing the main looper by 200 ms per poll lets the one-second stories finish; the
            // timer settings are cleared when the count is reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "".equals(HPreferences.getPreferences("TIMER_TYPE", "x"));
        }));
        // Index 1 is the second story, the last one the timer allowed.
        assertEquals(1, PlayingInfo.CURRENT_PLAY_INDEX);
        // Two more seconds of player clock confirm the player neither moves to a third story nor
        // keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, PlayingInfo.CURRENT_PLAY_INDEX);
        assertFalse(MainActivity.isPlaying());
    }
}
