/*
 * End-to-end Robolectric tests of the community screens against the TestEnv server. Each test
 * seeds posts or replies with TestEnv.post and opens the tab, circle, post or reply screen by
 * building each activity from the intent the previous screen started, via next(). It then polls
 * with waitFor until the list or server reflects the change. Helpers read adapter items by type:
 * posts are SysCommunitySubject rows and floors are SysSubjectReply rows. Titles carry
 * System.nanoTime so rows left by other tests never match.
 */
package com.evtetix.duoya.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.Social.view.SocialMainListActivity;
import com.evtetix.duoya.Social.view.SocialTieZiReplayActivity;
import com.evtetix.duoya.Social.view.SocialTieZiWriteActivity;
import com.evtetix.duoya.Social.view.SocialTopicDetailActivity;
import com.evtetix.duoya.entity.SysCommunitySubject;
import com.evtetix.duoya.entity.SysSubjectReply;
import com.evtetix.duoya.ui.activity.base.H2ShareBaseActivity;
import com.evtetix.duoya.ui.tabs.TabSocialInfoMainActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import static com.evtetix.duoya.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classes, circles, their posts and following a circle; write, read, reply to, favourite, share and report posts. */
@RunWith(RobolectricTestRunner.class)
public class CirclePostTest {

    @Test
    public void browseCirclePostsByTimeRepliesAndPicksWithPaging() throws Exception {
        login();
        // Posts are shown newest first and a page holds 30, so 31 posts leave tag+0 alone on the
        // second page.
        String tag = "page" + System.nanoTime() + "-";
        for (int i = 0; i < 31; i++) {
            TestEnv.post("subject", "scsSccCode", "C1", "scsSctCode", "T2", "scsUserCode", MainApplication.currUserCode, "scsTitle", tag + i);
        }
        // The second row of the tab's list opens a different circle from the one the other tests
        // use, and its name label is checked.
        SocialMainListActivity circle = openCircle(2).get();
        assertEquals("哄睡有妙招", text(circle, R.id.name_tv));
        ListView list = list(circle);
        // Page 1 is full when it has 30 rows and the newest post, tag+30, is on top.
        assertTrue(waitFor(() -> titles(list).size() == 30 && titles(list).get(0).equals(tag + 30)));
        // The last row is the "load more" footer.
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
        assertTrue(waitFor(() -> titles(list).contains(tag + 0)));
        // A synthetic drag from y=10 to y=510; each pair is the action and its offset from the
        // start point.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, 10 + e[1], 0)); // pull down: back to page 1
        }
        // The refresh drops the second page, so the count falls back from 31 to 30.
        assertTrue(waitFor(() -> titles(list).size() == 30));

        // Only tag+5 gets a reply, so in reply order it must rank above tag+30, which has none.
        TestEnv.post("saceReply", "ssrScsCode", post(list, tag + 5).getScsCode(), "ssrUserCode", MainApplication.currUserCode, "ssrContent", "hi");
        choose(circle, R.id.order_replay_tv);
        assertTrue(waitFor(() -> titles(list).indexOf(tag + 5) >= 0 && titles(list).indexOf(tag + 5) < titles(list).indexOf(tag + 30)));
        choose(circle, R.id.order_classical_tv);
        // None of the seeded posts are picks, so the classical order shows the empty layout.
        assertTrue(waitFor(() -> titles(list).isEmpty() && circle.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void followCircleTogglesHeartAndServerKeepsIt() throws Exception {
        login();
        SocialMainListActivity circle = openCircle(1).get();
        ImageView heart = (ImageView) circle.findViewById(R.id.like_iv);
        // The follow state may already be on from earlier runs, so the test reads it from the
        // drawable's resource id and expects the opposite.
        boolean followed = shadowOf(heart.getDrawable()).getCreatedFromResId() == R.mipmap.social_guanzhu_on;
        int after = followed ? R.mipmap.social_guanzhu_un : R.mipmap.social_guanzhu_on;
        // Strips every non-digit from the member label, e.g. "圈友数: 12" gives 12.
        int members = Integer.parseInt(text(circle, R.id.t2_tv).replaceAll("\\D", ""));
        heart.performClick();
        assertTrue(waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == after));

        // Reopening reloads from the server, which shows that both the heart and the member count
        // changed by one.
        SocialMainListActivity again = openCircle(1).get();
        assertEquals(after, shadowOf(((ImageView) again.findViewById(R.id.like_iv)).getDrawable()).getCreatedFromResId());
        assertEquals("圈友数: " + (members + (followed ? -1 : 1)), text(again, R.id.t2_tv));
    }

    @Test
    public void writePostWithPictureShowsInCircle() throws Exception {
        login();
        ActivityController<SocialMainListActivity> circle = openCircle(1);
        circle.get().findViewById(R.id.title_right_iv).performClick();
        // Pausing the circle here and resuming it later makes it reload and show the new post.
        circle.pause();
        SocialTieZiWriteActivity write = Robolectric.buildActivity(SocialTieZiWriteActivity.class, next()).setup().get();
        // Submitting with an empty title must be refused with a toast.
        write.findViewById(R.id.title_right_iv).performClick();
        assertEquals("请填写帖子标题", ShadowToast.getTextOfLatestToast());

        String title = "pic" + System.nanoTime();
        ((EditText) write.findViewById(R.id.title_et)).setText(title);
        ((EditText) write.findViewById(R.id.content_et)).setText("our day out");
        write.findViewById(R.id.add_img_tv).performClick();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers the image bytes for the picked URI so the screen can read the picture from the
        // shadow content resolver.
        shadowOf(write.getContentResolver()).registerInputStream(picked, new FileInputStream("stubs/server/data/files/image.png"));
        // Answers the picker request that add_img_tv started, as the gallery would.
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, ((ViewGroup) write.findViewById(R.id.img_layout)).getChildCount());
        write.findViewById(R.id.title_right_iv).performClick();
        assertTrue(waitFor(write::isFinishing));
        assertEquals("发贴成功", ShadowToast.getTextOfLatestToast());

        circle.resume();
        ListView list = list(circle.get());
        assertTrue(waitFor(() -> titles(list).contains(title)));
        // Resource type 1 marks a picture post, and the picture must have been uploaded under the
        // server's files path.
        assertEquals(1, (int) post(list, title).getScsResourceType());
        assertTrue(post(list, title).getScsResourceAddr().startsWith(TestEnv.SERVER.url() + "files/"));
    }

    @Test
    public void readFloorsFilterHostAndReplyToFloorAndPost() throws Exception {
        ActivityController<SocialTopicDetailActivity> c = openPost();
        SocialTopicDetailActivity detail = c.get();
        ListView list = list(detail);
        // Replies to floor 1, the other user's "me too", so the reply screen's heading quotes that
        // floor.
        row(list, 1).findViewById(R.id.replay_layout).performClick();
        String r1 = reply(c, "回复 乐乐爸爸：me too");
        assertEquals(r1, floors(list).get(2).getSsrContent());
        // The new floor's second text line shows the quoted floor's content.
        assertEquals("me too", ((TextView) row(list, 2).findViewById(R.id.tv_content2)).getText().toString());

        choose(detail, R.id.order_only_tv);
        // The host-only filter keeps the post and the user's own reply and drops the other user's
        // reply, giving two floors.
        assertTrue(waitFor(() -> floors(list).size() == 2 && r1.equals(floors(list).get(1).getSsrContent())));
        // This reply button sits on the post's own bar, so the heading is the post title.
        detail.findViewById(R.id.more_operation_layout).findViewById(R.id.replay_layout).performClick();
        String r2 = reply(c, detail.getIntent().getStringExtra("scsTitle"));
        assertEquals(r2, floors(list).get(2).getSsrContent());
    }

    @Test
    public void favouritePost() throws Exception {
        SocialTopicDetailActivity detail = openPost().get();
        detail.findViewById(R.id.favorite_layout).performClick();
        assertTrue(waitFor(() -> "已收藏".equals(text(detail, R.id.favorite_tv))));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The server's favourites list for the user must start with this post.
        assertTrue(TestEnv.post("favoriteslis", "userCode", MainApplication.currUserCode).getJSONArray("sysCommunitySubjects")
                .getJSONObject(0).getString("scsId").equals(detail.getIntent().getStringExtra("scsId")));
    }

    @Test
    public void sharePostGivesPanelTitlePictureAndLink() throws Exception {
        TestEnv.openMain(TestEnv.login(TestEnv.USER, "123456")); // the share panel is MainActivity's
        SocialTopicDetailActivity detail = openPost().get();
        detail.findViewById(R.id.share_layout).performClick();
        BaseShareContent wx = (BaseShareContent) H2ShareBaseActivity.mController.getShareMedia(SHARE_MEDIA.WEIXIN);
        assertEquals(detail.getIntent().getStringExtra("scsTitle"), wx.getTitle());
        // The share picture is the author's head image, and openPost makes TestEnv.USER the
        // author.
        assertEquals(TestEnv.SERVER.user(TestEnv.USER).getString("suiHead"), wx.getShareImage().getImageUrl());
        assertEquals(TestEnv.SERVER.url() + "subject/" + detail.getIntent().getStringExtra("scsCode") + ".es", wx.getTargetUrl());
        // Item 1 of the share dialog targets WeChat moments.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, H2ShareBaseActivity.mController.getSharedTo());
    }

    @Test
    public void reportFloorReachesServer() throws Exception {
        ListView list = list(openPost().get());
        String floor = floors(list).get(1).getSsrCode();
        row(list, 1).findViewById(R.id.jubao_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        // A report of a reply carries resource type "2", the floor's code and the user code in
        // saiDeviceNo.
        assertTrue(waitFor(() -> TestEnv.SERVER.reports().stream().anyMatch(r -> floor.equals(r.getString("saiResourceCode"))
                && "2".equals(r.getString("saiResourceType")) && MainApplication.currUserCode.equals(r.getString("saiDeviceNo")))));
    }

    private static void login() throws Exception {
        assertNotNull(TestEnv.login(TestEnv.USER, "123456"));
    }

    /** Opens the community tab (3 classes, then "related to me") and taps the first class's circle at row (1 = first). */
    private static ActivityController<SocialMainListActivity> openCircle(int row) throws Exception {
        TabSocialInfoMainActivity tab = Robolectric.buildActivity(TabSocialInfoMainActivity.class).setup().get();
        // The list holds more than three rows only once the circles have loaded.
        assertTrue(waitFor(() -> tab.findViewById(R.id.listView) != null && list(tab).getCount() > 3));
        assertEquals(4, ((ViewGroup) tab.findViewById(R.id.class_tabs)).getChildCount());
        // The tab list is expected to have a leading header, so a row number of 1 is the first
        // circle.
        list(tab).performItemClick(null, row, 0);
        ActivityController<SocialMainListActivity> c = Robolectric.buildActivity(SocialMainListActivity.class, next()).setup();
        // The circle is ready once its loading layout is hidden.
        assertTrue(waitFor(() -> c.get().findViewById(R.id.loading_layout).getVisibility() == View.GONE));
        return c;
    }

    /** Logs in, makes a post of the user's with one reply by another user, and opens it from its circle. */
    private static ActivityController<SocialTopicDetailActivity> openPost() throws Exception {
        login();
        String title = "post" + System.nanoTime();
        // Seeded in the circle that openCircle(1) opens, with the logged-in user as author.
        TestEnv.post("subject", "scsSccCode", "C1", "scsSctCode", "T1", "scsUserCode", MainApplication.currUserCode, "scsTitle", title);
        ListView posts = list(openCircle(1).get());
        assertTrue(waitFor(() -> titles(posts).contains(title)));
        // A reply by a second account makes two floors: the post itself and "me too".
        TestEnv.post("saceReply", "ssrScsCode", post(posts, title).getScsCode(), "ssrUserCode", TestEnv.SERVER.user("demo@example.com").getString("suiCode"), "ssrContent", "me too");
        // The offset of 1 skips the list's header row.
        posts.performItemClick(null, titles(posts).indexOf(title) + 1, 0);
        ActivityController<SocialTopicDetailActivity> c = Robolectric.buildActivity(SocialTopicDetailActivity.class, next()).setup();
        assertTrue(waitFor(() -> floors(list(c.get())).size() == 2));
        return c;
    }

    /** Writes a reply on the reply screen just opened (checking its heading), and waits for the new floor back on the post. */
    private static String reply(ActivityController<SocialTopicDetailActivity> c, String heading) throws Exception {
        // Records the floor count so the new floor can be awaited.
        int before = floors(list(c.get())).size();
        // The pause and resume around the reply screen make the post reload its floors.
        c.pause();
        SocialTieZiReplayActivity r = Robolectric.buildActivity(SocialTieZiReplayActivity.class, next()).setup().get();
        assertEquals(heading, text(r, R.id.host_tv));
        String content = "reply" + System.nanoTime();
        ((EditText) r.findViewById(R.id.content_et)).setText(content);
        r.findViewById(R.id.title_right_iv).performClick();
        // The reply screen finishes only after the server accepts the reply.
        assertTrue(waitFor(r::isFinishing));
        c.resume();
        assertTrue(waitFor(() -> floors(list(c.get())).size() == before + 1));
        return content;
    }

    private static void choose(Activity a, int choice) {
        // The title bar opens a popup of orders or filters, and the option is clicked in the
        // latest popup window.
        a.findViewById(R.id.title_center_iv_layout).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    private static Intent next() {
        // Consumes the newest started intent, so call it exactly once per screen opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    private static View row(ListView list, int floor) {
        // Floor n is at adapter position n+1 because of the header row.
        return list.getAdapter().getView(floor + 1, null, list);
    }

    private static <T> List<T> items(ListView list, Class<T> type) {
        List<T> l = new ArrayList<>();
        // A null adapter gives an empty list, and rows of other types such as footers are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                l.add(type.cast(list.getAdapter().getItem(i)));
            }
        }
        return l;
    }

    private static List<SysSubjectReply> floors(ListView list) {
        return items(list, SysSubjectReply.class);
    }

    private static List<String> titles(ListView list) {
        List<String> l = new ArrayList<>();
        for (SysCommunitySubject s : items(list, SysCommunitySubject.class)) {
            l.add(s.getScsTitle());
        }
        return l;
    }

    private static SysCommunitySubject post(ListView list, String title) {
        // Both lists come from the same filtered items, so indexes match; an absent title gives
        // -1, and get(-1) throws.
        return items(list, SysCommunitySubject.class).get(titles(list).indexOf(title));
    }
}
