/*
 * Covers playback: tapping a story in 睡前故事 starts it, the mini bar pauses and resumes it, and the
 * full player steps, seeks and follows the play mode. Every track reports one second, and the main
 * looper is advanced by hand, so track ends happen at chosen points. Each new MediaPlayer is
 * captured, so the checks always read the player created most recently.
 */
package com.evtetix.duoya.story;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.music_story.v.StoryClassListMainActivity;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play from a list, the full player. */
@RunWith(RobolectricTestRunner.class)
public class StoryPlayTest {
    /**
     * The shadow of the MediaPlayer created most recently. It is replaced whenever the app creates
     * a new one, for example when switching tracks.
     */
    private ShadowMediaPlayer player;

    @Before
    public void oneSecondTracks() {
        // Every story file plays for one second on Robolectric's media player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
    }

    private boolean playing(String file) {
        // Counts as playing only when the app reports playback and the current player's source is
        // that file under the test server's files path.
        return MainActivity.isPlaying() && player.getDataSource().equals(DataSource.toDataSource(TestEnv.SERVER.url() + "files/" + file));
    }

    /** Opens 睡前故事 and taps its first story. */
    private StoryClassListMainActivity playFirstStory() throws Exception {
        StoryClassListMainActivity category = StoryBrowseTest.openCategory(TestEnv.USER);
        ListView list = StoryBrowseTest.page(category, 0);
        assertTrue(TestEnv.waitFor(() -> StoryBrowseTest.names(list).size() == 2));
        // Position 1 is the first story after the header, 小兔子乖乖, whose file is story1.wav.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(TestEnv.waitFor(() -> playing("story1.wav")));
        return category;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedStoryPlaysWithTheMiniBar() throws Exception {
        StoryClassListMainActivity category = playFirstStory();
        assertEquals(View.VISIBLE, category.findViewById(R.id.play_layout).getVisibility());
        // The mini bar shows the story name and 多芽 as its subtitle.
        assertEquals("小兔子乖乖", text(category, R.id.playlist_item_name));
        assertEquals("多芽", text(category, R.id.playlist_item_subName));

        // iv_play_status toggles the state: the first tap pauses and the second resumes the same
        // file.
        category.findViewById(R.id.iv_play_status).performClick();
        assertTrue(TestEnv.waitFor(() -> !MainActivity.isPlaying()));
        category.findViewById(R.id.iv_play_status).performClick();
        assertTrue(TestEnv.waitFor(() -> playing("story1.wav")));

        category.findViewById(R.id.playlist_item_play).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VoicePlayerMainActivity screen = Robolectric.buildActivity(VoicePlayerMainActivity.class, open).setup().get();
        assertEquals("小兔子乖乖", text(screen, R.id.song_title));
        // The category's mini bar still controls playback while the full player is open.
        category.findViewById(R.id.iv_play_status).performClick();
        assertTrue(TestEnv.waitFor(() -> !MainActivity.isPlaying()));
    }

    @Test
    public void playerStepsSeeksAndFollowsThePlayMode() throws Exception {
        playFirstStory().findViewById(R.id.playlist_item_play).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VoicePlayerMainActivity screen = Robolectric.buildActivity(VoicePlayerMainActivity.class, open).setup().get();

        screen.findViewById(R.id.list_music_btn_playNext).performClick();
        assertTrue(TestEnv.waitFor(() -> playing("story2.wav")));
        assertEquals("三只小猪", text(screen, R.id.song_title));
        screen.findViewById(R.id.list_music_btn_playPre).performClick();
        assertTrue(TestEnv.waitFor(() -> playing("story1.wav")));
        // The first story has no previous one, so this only shows a toast.
        screen.findViewById(R.id.list_music_btn_playPre).performClick();
        assertEquals("当前已是第一个故事", ShadowToast.getTextOfLatestToast());

        // Seek: once playback has reported its progress, dragging the bar to 80% moves there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(TestEnv.waitFor(() -> PlayingInfo.CURRENT_PLAY_POSITION > 0));
        SeekBar bar = (SeekBar) screen.findViewById(R.id.list_music_seekBar);
        // A point at 80% of the track between the paddings, for example 10 + 0.8 × (220 − 10 − 10)
        // = 170 for a bar 220 wide with 10 on each side.
        float x = bar.getPaddingLeft() + 0.8f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // A press and release at one spot move the bar there, which seeks to about 800 of 1000 ms.
        // The 790 bound leaves room for rounding.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertTrue(TestEnv.waitFor(() -> player.getCurrentPositionRaw() >= 790));

        // In order: the end of a story plays the next one, the end of the list stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(TestEnv.waitFor(() -> playing("story2.wav")));
        assertEquals("三只小猪", text(screen, R.id.song_title));
        // A full second ends story2, the last of two, so playback stops and the index stays at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(TestEnv.waitFor(() -> !MainActivity.isPlaying()));
        assertEquals(1, PlayingInfo.CURRENT_PLAY_INDEX);
        // In a list loop the end of the last story starts the first again.
        screen.findViewById(R.id.player_play_mode).performClick();
        assertEquals("列表循环", ShadowToast.getTextOfLatestToast());
        // Resuming replays story2, and its end wraps to story1.
        screen.findViewById(R.id.list_music_btn_playAndPause).performClick();
        assertTrue(TestEnv.waitFor(() -> playing("story2.wav")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(TestEnv.waitFor(() -> playing("story1.wav")));
        assertEquals("小兔子乖乖", text(screen, R.id.song_title));
        screen.findViewById(R.id.list_music_btn_playAndPause).performClick();
        assertTrue(TestEnv.waitFor(() -> !MainActivity.isPlaying()));
    }
}
