/*
 * Robolectric tests cover the social features: replies to my posts, follows and fans, nearby
 * users, the black list, reports, chat and favourites. Users are created with `TestEnv.newUser`,
 * and server data is seeded through `TestEnv.post` before the app is signed in and a screen is
 * built. Private helpers at the end open another user's profile and drive its menu and
 * confirmation dialog. They also catch the next started activity, find a fragment's list and
 * flatten list rows into text. The tests match that text by substring or regular expression.
 */
package com.evtetix.duoya.social;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.evtetix.duoya.R;
import com.evtetix.duoya.Social.view.SocialTopicDetailActivity;
import com.evtetix.duoya.Social.view.fragment.SocialAboutMeFragment;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.em.ActivityForChatting;
import com.evtetix.duoya.ui.activity.BlackListActivity;
import com.evtetix.duoya.ui.activity.FavoriteMainActivity;
import com.evtetix.duoya.ui.activity.SocialFansListActivity;
import com.evtetix.duoya.ui.fragment.FavoriteTieZiFragment;
import com.evtetix.duoya.ui.fragment.FavoriteWenZhangFragment;
import com.evtetix.duoya.ui.tabs.TabSocialInfoMainActivity;
import com.evtetix.duoya.user.view.NearbyPeopleActivity;
import com.evtetix.duoya.user.view.UserInfoForOtherMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Related to me, follows and fans, nearby, black list, report, chat, favourites. */
@RunWith(RobolectricTestRunner.class)
public class SocialPeopleTest {

    @Test
    public void repliesToMyPostAreRelatedToMe() throws Exception {
        JSONObject me = TestEnv.newUser(null, "楼主"), other = TestEnv.newUser(null, "回复人");
        String scs = post(me, "我的帖子").getString("scsCode");
        // The other user replies to my post, which is what should show up among the items related
        // to me.
        TestEnv.post("saceReply", "ssrScsCode", scs, "ssrUserCode", code(other), "ssrContent", "楼主好");
        login(me);
        TabSocialInfoMainActivity tab = Robolectric.buildActivity(TabSocialInfoMainActivity.class).setup().get();
        // `(?s)` lets `.` cross the row breaks. The replier's name must appear before the reply
        // text.
        assertTrue(TestEnv.waitFor(() -> rows(list(tab, SocialAboutMeFragment.class)).matches("(?s).*回复人.*楼主好.*")));
        ListView list = list(tab, SocialAboutMeFragment.class);
        // Clicking the first data row, past the headers, opens the topic detail for my post.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(scs, started(SocialTopicDetailActivity.class).getStringExtra("scsCode"));
    }

    @Test
    public void followFromProfileThenFriendsPageCountsListsAndUnfollows() throws Exception {
        JSONObject me = TestEnv.newUser(null, "我"), him = TestEnv.newUser(null, "被关注者"), fan = TestEnv.newUser(null, "我的粉丝");
        TestEnv.post("followInterest", "sffFollowCode", code(fan), "sffFansCode", code(me));
        login(me);
        ImageView button = profile(him).findViewById(R.id.iv_user_guanzhu);
        button.performClick();
        // The follow button's icon switches to the "on" resource, and the server counts one fan.
        assertTrue(TestEnv.waitFor(() -> icon(button) == R.mipmap.nearby_attention_on));
        assertEquals(1, fansOf(him));
        TabSocialInfoMainActivity tab = Robolectric.buildActivity(TabSocialInfoMainActivity.class).setup().get();
        // rb_1 turns the social tab to the friends page, with its follow and fan counts and its
        // list.
        tab.findViewById(R.id.rb_1).performClick();
        TextView follows = (TextView) tab.findViewById(R.id.guanzhu_tv), fans = (TextView) tab.findViewById(R.id.fans_tv);
        ListView friends = (ListView) tab.findViewById(R.id.friend_list);
        assertTrue(TestEnv.waitFor(() -> "关注 1".equals("" + follows.getText()) && rows(friends).contains("被关注者")));
        assertEquals("粉丝 1", "" + fans.getText());
        // The first row's iv_2 button unfollows, which brings the user's fan count back to 0.
        ImageView rowButton = row(friends, 0).findViewById(R.id.iv_2);
        rowButton.performClick();
        assertTrue(TestEnv.waitFor(() -> icon(rowButton) == R.mipmap.nearby_attention_un));
        assertEquals(0, fansOf(him));
        // Tapping the fan count switches the list to my fans.
        fans.performClick();
        assertTrue(TestEnv.waitFor(() -> rows(friends).contains("我的粉丝")));
        // Turning to the page again reloads the follow count, which is now 0.
        tab.findViewById(R.id.rb_1).performClick();
        assertTrue(TestEnv.waitFor(() -> "关注 0".equals("" + follows.getText())));
    }

    @Test
    public void anotherUsersFansListOpensAProfileOnceAndNoChatWithMyself() throws Exception {
        JSONObject me = TestEnv.newUser(null, "看客"), him = TestEnv.newUser(null, "红人"), fan = TestEnv.newUser(null, "红人的粉丝");
        TestEnv.post("followInterest", "sffFollowCode", code(fan), "sffFansCode", code(him));
        TestEnv.post("followInterest", "sffFollowCode", code(me), "sffFansCode", code(him));
        login(me);
        profile(him).findViewById(R.id.fans_layout).performClick();
        Intent intent = started(SocialFansListActivity.class);
        assertEquals("粉丝", intent.getStringExtra("titleTxt"));
        Activity fans = Robolectric.buildActivity(SocialFansListActivity.class, intent).setup().get();
        ListView list = fans.findViewById(R.id.listView);
        assertTrue(TestEnv.waitFor(() -> rows(list).contains("红人的粉丝")));
        row(list, 0).findViewById(R.id.root_layout).performClick();
        assertEquals(fan.getString("suiImName"), started(UserInfoForOtherMainActivity.class).getStringExtra("suiImName"));
        // Row 1 is my own row. Its chat button starts nothing, so no activity is queued.
        row(list, 1).findViewById(R.id.iv_1).performClick(); // my own row: no chat with myself
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void nearbySendsMyPositionAndListsUsersWithDistance() throws Exception {
        JSONObject me = TestEnv.newUser(null, "附近的我"), near = TestEnv.newUser(null, "邻居");
        // Latitude -41.2000 against my -41.2009 is a difference of 0.0009 degrees, about 100 m,
        // which the row shows as "100m".
        TestEnv.post("location", "suiCode", code(near), "suiX", "-41.2000", "suiY", "174.7000");
        login(me);
        // Location permissions and a last-known network fix must be in place before the page
        // starts. Otherwise it has no position to send.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-41.2009);
        here.setLongitude(174.7000);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Activity nearby = Robolectric.buildActivity(NearbyPeopleActivity.class).setup().get();
        ListView list = nearby.findViewById(R.id.listView);
        // The row's texts are the name, an empty text and then the distance.
        assertTrue(TestEnv.waitFor(() -> rows(list).startsWith("\n邻居||100m|")));
        // The page also sends my position to the server, where my latitude must become -41.2009.
        assertTrue(TestEnv.waitFor(() -> TestEnv.SERVER.user(me.getString("suiUsername")).getDoubleValue("suiX") == -41.2009));
    }

    @Test
    public void blackListAddFromProfileThenRemove() throws Exception {
        JSONObject me = TestEnv.newUser(null, "拉黑者"), him = TestEnv.newUser(null, "被拉黑者");
        login(me);
        Activity profile = profile(him);
        menu(profile, "拉黑");
        confirm();
        assertTrue(TestEnv.waitFor(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast())));
        // Now blocked: the menu offers to unblock, and following is refused by the app itself.
        menu(profile, "解除拉黑");
        profile.findViewById(R.id.iv_user_guanzhu).performClick();
        assertEquals("不能关注，你已将对方拉入黑名单", ShadowToast.getTextOfLatestToast());

        ActivityController<BlackListActivity> black = Robolectric.buildActivity(BlackListActivity.class).setup();
        ListView list = (ListView) black.get().findViewById(R.id.listView);
        assertTrue(TestEnv.waitFor(() -> rows(list).contains("被拉黑者")));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent intent = started(UserInfoForOtherMainActivity.class);
        // The black list is paused and stopped, as when another page covers it, while the profile
        // is used.
        black.pause().stop();
        Activity again = Robolectric.buildActivity(UserInfoForOtherMainActivity.class, intent).setup().get();
        assertTrue(TestEnv.waitFor(() -> "被拉黑者".equals("" + ((TextView) again.findViewById(R.id.name_tv)).getText())));
        menu(again, "解除拉黑");
        confirm();
        assertTrue(TestEnv.waitFor(() -> "移除成功".equals(ShadowToast.getTextOfLatestToast())));
        // Bringing the list back reloads it, and the unblocked user must be gone.
        black.restart().resume();
        assertTrue(TestEnv.waitFor(() -> !rows(list).contains("被拉黑者")));

        // Past 50 people, the footer loads the next page.
        for (int i = 0; i < 51; i++)
            TestEnv.post("blackUser", "suiUserCode", code(me), "blackUserCode", code(TestEnv.newUser(null, "黑名单" + i)));
        black.pause().stop().restart().resume();
        // The text starts with a line break, so splitting gives one empty piece plus one per row.
        // A length of 51 therefore means 50 rows.
        assertTrue(TestEnv.waitFor(() -> rows(list).split("\n").length == 51));
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
        // The footer's next page brings in the 51st user, "黑名单50".
        assertTrue(TestEnv.waitFor(() -> rows(list).contains("黑名单50|")));
    }

    @Test
    public void reportUserFromProfileReachesTheServer() throws Exception {
        JSONObject me = TestEnv.newUser(null, "举报人"), him = TestEnv.newUser(null, "被举报人");
        login(me);
        menu(profile(him), "举报该用户");
        confirm();
        assertTrue(TestEnv.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
        // The report carries my code in `saiDeviceNo`, his code as the resource and "4" as the
        // resource type.
        assertTrue(TestEnv.SERVER.reports().stream().anyMatch(r -> code(me).equals(r.getString("saiDeviceNo"))
                && code(him).equals(r.getString("saiResourceCode")) && "4".equals(r.getString("saiResourceType"))));
    }

    @Test
    public void chatFromProfileShowsTheSentMessage() throws Exception {
        JSONObject me = TestEnv.newUser(null, "聊天者"), him = TestEnv.newUser(null, "聊天对象");
        login(me);
        profile(him).findViewById(R.id.iv_user_do_chat).performClick();
        Intent intent = started(ActivityForChatting.class);
        assertEquals(him.getString("suiImName"), intent.getStringExtra("userId"));
        Activity chat = Robolectric.buildActivity(ActivityForChatting.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.input_et)).setText("你好呀");
        // The sent message must show in the chat list and be the only message in the conversation
        // kept for his IM name.
        chat.findViewById(R.id.send_btn).performClick();
        assertTrue(TestEnv.waitFor(() -> rows(chat.findViewById(R.id.list_lv)).contains("你好呀")));
        assertEquals(1, EMChatManager.getInstance().getConversation(him.getString("suiImName")).getAllMessages().size());
    }

    @Test
    public void favouritesListPostsAndArticles() throws Exception {
        JSONObject me = TestEnv.newUser(null, "收藏者");
        // addType "1" favourites a post, and the call below with addType "2" favourites article 2.
        TestEnv.post("tzFavorite", "suiCode", code(me), "scsId", post(me, "值得收藏的帖子").getString("scsId"), "addType", "1");
        TestEnv.post("addReadNum", "suiCode", code(me), "sciId", "2", "addType", "2");
        login(me);
        FavoriteMainActivity fav = Robolectric.buildActivity(FavoriteMainActivity.class).setup().get();
        assertTrue(TestEnv.waitFor(() -> rows(list(fav, FavoriteWenZhangFragment.class)).contains("洗澡水温多少合适")));
        assertTrue(TestEnv.waitFor(() -> rows(list(fav, FavoriteTieZiFragment.class)).contains("值得收藏的帖子")));
        // Only the favourited article is listed, not the other article the server has.
        assertFalse(rows(list(fav, FavoriteWenZhangFragment.class)).contains("宝宝睡眠的十个小知识"));
        // A tab's label or icon turns the page, as the tab does.
        ViewPager pages = (ViewPager) fav.findViewById(R.id.viewPage);
        fav.findViewById(R.id.tb_tv1).performClick();
        assertEquals(0, pages.getCurrentItem());
        fav.findViewById(R.id.tb_iv2).performClick();
        assertEquals(1, pages.getCurrentItem());
    }

    /** A new post of the user's, as the server lists it. */
    private static JSONObject post(JSONObject u, String title) throws Exception {
        // The new post is read back as the first entry of the user's type "4" list. Each test
        // calls this once per user, so that entry is the new post.
        TestEnv.post("subject", "scsUserCode", code(u), "scsTitle", title, "scsSctCode", "T1", "scsDescription", "正文");
        return TestEnv.post("personalFile", "userCode", code(u), "communityType", "4").getJSONObject("sysCommunitySubjects").getJSONArray("content").getJSONObject(0);
    }

    /** Opens another user's profile as the lists do, once it shows them. */
    private static Activity profile(JSONObject u) throws Exception {
        // The profile is opened by IM name, as the lists open it. It counts as ready once the
        // nickname is shown.
        Activity a = Robolectric.buildActivity(UserInfoForOtherMainActivity.class,
                new Intent().putExtra("suiImName", u.getString("suiImName"))).setup().get();
        assertTrue(TestEnv.waitFor(() -> u.getString("suiNickname").equals("" + ((TextView) a.findViewById(R.id.name_tv)).getText())));
        return a;
    }

    /** Opens the profile's menu and taps the item. */
    private static void menu(Activity profile, String item) {
        // The menu is the latest dialog, and an item is found by its exact text. The assertion
        // names the item when it is missing.
        profile.findViewById(R.id.title_right_iv).performClick();
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        assertNotNull(item, v);
        v.performClick();
    }

    private static void confirm() {
        // This must run right after the action that opens the confirmation, since it taps the
        // latest dialog's OK button.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_btn_ok).performClick();
    }

    /**
     * The search is depth-first in child order and returns the first `TextView` whose whole text
     * matches, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals("" + ((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static Intent started(Class<?> cls) throws Exception {
        // The test waits for an activity to be queued, then takes it off the queue, so each call
        // sees the next one. It fails if the class differs.
        assertTrue(TestEnv.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static ListView list(AppCompatActivity a, Class<?> fragment) {
        // The fragment list can be null before any fragment is added. Fragments without a view yet
        // are skipped, and null comes back if none fits.
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        for (Fragment f : all == null ? new ArrayList<Fragment>() : all)
            if (fragment.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.listView);
        return null;
    }

    private static View row(ListView l, int i) {
        // `i` counts data rows only, so the headers are skipped. A new row view is built each
        // time, because `convertView` is null.
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    /** The texts the list's rows show, a line a row, each text followed by '|'. */
    private static String rows(ListView l) {
        StringBuilder b = new StringBuilder();
        // Headers and footers are left out of the count. A null list or adapter gives "", and two
        // rows with texts A, B and C gives "\nA|B|\nC|".
        for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount(); i++)
            texts(row(l, i), b.append('\n'));
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        // Every `TextView` adds its text and '|', so an empty text leaves a lone '|'.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    private static int icon(ImageView v) {
        // The resource id the drawable was created from, which tells the follow icons apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static int fansOf(JSONObject u) {
        return TestEnv.SERVER.user(u.getString("suiUsername")).getIntValue("suiFansNum");
    }

    private static String code(JSONObject u) {
        return u.getString("suiCode");
    }

    private static void login(JSONObject u) throws Exception {
        // Every test user has the password "123456", and the login must return a non-null result.
        assertNotNull(TestEnv.login(u.getString("suiUsername"), "123456"));
    }
}
