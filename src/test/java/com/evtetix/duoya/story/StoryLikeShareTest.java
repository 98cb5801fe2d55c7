/*
 * Checks that liking a story and adding it to my list are stored on the server, first from a row's
 * menu and then from the player's menu, and checks what the share panel passes on. Each test opens
 * 睡前故事 as a new user, so likes and my list start empty. Refreshes reload rows from the server, so
 * the assertions read the flags on the reloaded SysStoryInfo objects.
 */
package com.evtetix.duoya.story;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.music_story.v.StoryClassListMainActivity;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.base.H2ShareBaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Like a story, add it to my list, share it. */
@RunWith(RobolectricTestRunner.class)
public class StoryLikeShareTest {

    /** Opens 睡前故事 as a new user once its stories are listed. */
    private static StoryClassListMainActivity openCategory() throws Exception {
        // TestEnv.newUser returns the created account as JSON, and its suiUsername logs in.
        StoryClassListMainActivity category = StoryBrowseTest.openCategory(TestEnv.newUser(null, "story").getString("suiUsername"));
        ListView list = StoryBrowseTest.page(category, 0);
        assertTrue(TestEnv.waitFor(() -> StoryBrowseTest.names(list).size() == 2));
        return category;
    }

    private static SysStoryInfo story(ListView list, int index) {
        // Adds the header row count, so index 0 is the first story and not the pull-down header.
        return (SysStoryInfo) list.getAdapter().getItem(index + list.getHeaderViewsCount());
    }

    @Test
    public void likedAndAddedStoryIsRecordedAndListed() throws Exception {
        StoryClassListMainActivity category = openCategory();
        ListView list = StoryBrowseTest.page(category, 0);
        // Position 1 is the first story (小兔子乖乖), since position 0 is the header.
        View row = list.getAdapter().getView(1, null, list);
        // more_iv opens the row's action panel. Within it, story_1_layout likes the story and
        // story_2_layout adds it to my list.
        row.findViewById(R.id.more_iv).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.story_info_layout).getVisibility());
        row.findViewById(R.id.story_1_layout).performClick();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.story_2_layout).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        StoryBrowseTest.pull(list);
        // After the pull the first story's getSsiExtend5 and getSsiExtend4 both read "1". The
        // untouched second story keeps getSsiExtend5 at "0".
        assertTrue(TestEnv.waitFor(() -> story(list, 0) != null && "1".equals(story(list, 0).getSsiExtend5())
                && "1".equals(story(list, 0).getSsiExtend4())));
        assertEquals("0", story(list, 1).getSsiExtend5());
        list.getAdapter().getView(1, null, list).findViewById(R.id.story_1_layout).performClick();
        // Liking the reloaded row again only shows 已点赞, so the row knows it is already liked.
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());

        category.findViewById(R.id.story_mine_layout).performClick();
        ListView mine = StoryBrowseTest.page(category, 1);
        StoryBrowseTest.pull(mine);
        // After a refresh, my list holds only the story that was added.
        assertTrue(TestEnv.waitFor(() -> StoryBrowseTest.names(mine).equals(Arrays.asList("小兔子乖乖"))));
    }

    /** Plays the first story and opens the player from the mini bar. */
    private static VoicePlayerMainActivity openPlayer(StoryClassListMainActivity category) throws Exception {
        // Every source reports a 1000 ms duration with no preparation delay, so playback can start
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ListView list = StoryBrowseTest.page(category, 0);
        // Taps list position 1, the first story, with id 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(TestEnv.waitFor(MainActivity::isPlaying));
        category.findViewById(R.id.playlist_item_play).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(VoicePlayerMainActivity.class, open).setup().get();
    }

    @Test
    public void playerMenuLikesAndAddsThePlayingStory() throws Exception {
        StoryClassListMainActivity category = openCategory();
        VoicePlayerMainActivity player = openPlayer(category);
        // The more menu is opened again before each item and the newest popup is taken each time.
        // Item 1 likes and item 2 adds, and only the last toast is checked.
        for (int item : new int[]{R.id.more_1_layout, R.id.more_2_layout}) {
            player.findViewById(R.id.player_play_more).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(item).performClick();
        }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.list_music_btn_playAndPause).performClick();
        assertTrue(TestEnv.waitFor(() -> !MainActivity.isPlaying()));

        // The refreshed list holds the server's copies, not the one the player marked.
        ListView list = StoryBrowseTest.page(category, 0);
        StoryBrowseTest.pull(list);
        // Polls until row 0 is a new object from the reload rather than PlayingInfo.mp3Info. The
        // flags read next therefore come from the server, not from the player's copy.
        assertTrue(TestEnv.waitFor(() -> story(list, 0) != PlayingInfo.mp3Info));
        assertEquals("1", story(list, 0).getSsiExtend5());
        assertEquals("1", story(list, 0).getSsiExtend4());
    }

    @Test
    public void shareGivesThePanelTitlePictureAndLink() throws Exception {
        VoicePlayerMainActivity player = openPlayer(openCategory());
        player.findViewById(R.id.list_music_btn_playAndPause).performClick();
        assertTrue(TestEnv.waitFor(() -> !MainActivity.isPlaying()));
        ArrayList<View> share = new ArrayList<>();
        // The share control is found by its visible text 分享 anywhere in the window.
        player.getWindow().getDecorView().findViewsWithText(share, "分享", View.FIND_VIEWS_WITH_TEXT);
        share.get(0).performClick();

        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // The panel lists platforms by name, and WEIXIN comes first.
        assertEquals("WEIXIN", panel.getListView().getAdapter().getItem(0).toString());
        shadowOf(panel).clickOnItem(0);
        // Clicking that entry records WEIXIN as the target on the shared static controller.
        assertEquals(SHARE_MEDIA.WEIXIN, H2ShareBaseActivity.mController.getSharedTo());
        BaseShareContent shared = (BaseShareContent) H2ShareBaseActivity.mController.getShareMedia(SHARE_MEDIA.WEIXIN);
        // The title is the playing story and the text is the app name. The picture and the link
        // point into the test server's files path, and the link is the story's audio file.
        assertEquals("小兔子乖乖", shared.getTitle());
        assertEquals("多芽", shared.getShareContent());
        assertEquals(TestEnv.SERVER.url() + "files/image.png", shared.getShareImage().getImageUrl());
        assertEquals(TestEnv.SERVER.url() + "files/story1.wav", shared.getTargetUrl());
    }
}
