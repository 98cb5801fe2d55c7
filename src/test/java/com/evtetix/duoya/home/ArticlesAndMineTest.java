/*
 * Robolectric tests drive the article tab, the Mine tab, the settings pages and the update offer
 * against the shared test server `SERVER`. They check what each screen shows, what reaches the
 * local xUtils database and what the server records. Each test signs in or registers users through
 * the static `TestEnv` and `Steps` helpers, opens a screen, taps it, and waits for the
 * asynchronous loads before asserting. Toasts, dialogs, the network state and the static share
 * controller of `H2ShareBaseActivity` are read through Robolectric shadows. The private helpers
 * below find a fragment's list, read a web view's URL, pick a share target and cut the network.
 */
package com.evtetix.duoya.home;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.*;
import com.evtetix.duoya.comm.App.update.UpdateService;
import com.evtetix.duoya.entity.*;
import com.evtetix.duoya.smart.v.SmartInfoYuErDetailActivity;
import com.evtetix.duoya.ui.activity.*;
import com.evtetix.duoya.ui.activity.base.H2ShareBaseActivity;
import com.evtetix.duoya.ui.tabs.*;
import com.evtetix.duoya.user.view.InviteMainActivity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.evtetix.duoya.TestEnv.*;
import static com.evtetix.duoya.home.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Articles; messages, sign-in, invitations (and a refused follow), feedback, about, cache, update. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesAndMineTest {
    /**
     * The Robolectric application. It is used to reach system services and the shadows that record
     * popups and started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The fragment's view must already be created, since `getView()` returns null before then and
     * the cast call would throw.
     */
    private static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.listView);
    }

    /**
     * This is the URL last handed to the WebView's shadow. Robolectric does not fetch or render
     * the page, so this shows only what the screen asked to load.
     */
    private static String webUrl(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * The share chooser must be the latest alert dialog when this runs. The item index picks the
     * platform, for example 0 for WEIXIN and 2 for QQ in the tests below, and the static
     * controller must then report that same platform.
     */
    private static BaseShareContent sharedAs(int item, SHARE_MEDIA platform) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        assertEquals(platform, H2ShareBaseActivity.mController.getSharedTo());
        return (BaseShareContent) H2ShareBaseActivity.mController.getShareMedia(platform);
    }

    /**
     * With no active network info, the app's connectivity checks see no network for the rest of
     * this test.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void articlesTabShowsBannerAndBothArticleListsOfOnePage() throws Exception {
        login(USER, "123456");
        TabSmartInfoMainActivity tab = start(TabSmartInfoMainActivity.class);
        ViewPager banner = banner(tab);
        await(() -> banner.getChildCount() == 1);
        banner.getChildAt(0).performClick();
        // Tapping the only banner page opens the ad page, which must load the article's address on
        // the test server.
        assertEquals(SERVER.url() + "article/1.es", webUrl(open(ADMainActivity.class)));

        // Fragment 0 holds the parenting list and fragment 1 the experience list. Their views
        // exist only after the tab has started.
        ListView yuEr = list(tab.getSupportFragmentManager().getFragments().get(0));
        ListView xinDe = list(tab.getSupportFragmentManager().getFragments().get(1));
        await(() -> rows(yuEr) == 3); // sticky, hot, then the news page
        // The item at the header count is the first data row, so headers must be skipped to reach
        // it.
        assertEquals("宝宝睡眠的十个小知识", ((SysArticleInfo) yuEr.getItemAtPosition(yuEr.getHeaderViewsCount())).getSciTitle());
        // The radio button turns the view pager to the second page, which is the page whose list
        // is checked next.
        tap(tab, R.id.rb_1);
        assertEquals(1, ((ViewPager) tab.findViewById(R.id.viewPage)).getCurrentItem());
        await(() -> rows(xinDe) == 1);
        for (ListView l : new ListView[]{yuEr, xinDe}) { // one page each: no "load more" row
            HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
            // The footer is the adapter's last view. A GONE first child means no "load more" row
            // is offered after one page.
            assertEquals(View.GONE, ((ViewGroup) a.getView(a.getCount() - 1, null, l)).getChildAt(0).getVisibility());
        }
        // The three articles of the first list are also stored locally under type "1", so they can
        // be shown again without the server.
        await(() -> MainApplication.dbUtils.findAll(Selector.from(SysArticleInfo.class)
                .where("intelligentTType", "=", "1")).size() == 3);
    }

    @Test
    public void articleIsReadInWebViewFavouritedAndShared() throws Exception {
        JSONObject me = register("h2", null);
        openMain(login(me));
        ListView yuEr = list(start(TabSmartInfoMainActivity.class).getSupportFragmentManager().getFragments().get(0));
        await(() -> rows(yuEr) == 3);
        tapFirstRow(yuEr);
        SmartInfoYuErDetailActivity article = open(SmartInfoYuErDetailActivity.class);
        assertEquals(SERVER.url() + "article/1.es", webUrl(article));
        WebView web = (WebView) article.findViewById(R.id.webView);
        // Reporting 100 percent progress stands in for a finished page load, after which the
        // title's right button is expected to be visible.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);

        View more = article.findViewById(R.id.title_right_iv);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // In the popup, btn_2 favourites the article. The server's favourites of type "4" must
        // then list exactly one article.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_2).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        await(() -> post("myFavorites", "suiCode", me.getString("suiCode"), "resourceType", "4")
                .getJSONArray("sysArticleInfos").size() == 1);

        more.performClick();
        // btn_1 opens the share chooser, and item 0 shares to WEIXIN with the article's title and
        // address.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_1).performClick();
        BaseShareContent shared = sharedAs(0, SHARE_MEDIA.WEIXIN);
        assertEquals("宝宝睡眠的十个小知识", shared.getTitle());
        assertEquals(SERVER.url() + "article/1.es", shared.getTargetUrl());
    }

    @Test
    public void systemMessagesAreListedStoredAndOpenedAsPage() throws Exception {
        login(USER, "123456");
        tap(start(TabMineMainActivity.class), R.id.sys_msg_layout);
        // A controller, rather than a plain activity, is needed so the test can pause and resume
        // the page later.
        ActivityController<SystemMsgActivity> c = launch(SystemMsgActivity.class);
        ListView list = (ListView) c.get().findViewById(R.id.listView);
        await(() -> rows(list) == 1);
        SysMessageInfo stored = MainApplication.dbUtils.findAll(SysMessageInfo.class).get(0);
        assertEquals("M1", stored.getSmiCode());
        // "0" in this field is how a newly fetched message is stored before it is read.
        assertEquals("0", stored.getSmiExtend5());
        // A message marked read, as the message page marks it, stays read when the list is fetched again.
        stored.setSmiExtend5("1");
        MainApplication.dbUtils.update(stored, WhereBuilder.b("smiCode", "=", "M1"), "smiExtend5");
        // Tapping the empty-state layout reloads the list, and the load is over once the loading
        // layout is hidden again.
        c.get().findViewById(R.id.no_data_layout).performClick();
        await(() -> c.get().findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals("1", MainApplication.dbUtils.findById(SysMessageInfo.class, "M1").getSmiExtend5());

        offline();
        // The observer is registered before the pause and resume, so the reload from the database
        // is caught even though no network call happens.
        AtomicBoolean reread = new AtomicBoolean();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reread.set(true);
            }
        });
        c.pause().resume(); // read back from the database
        await(reread::get);
        assertEquals(1, rows(list));
        // The row's root layout opens the message as a web page at the server's address for
        // message M1.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.root_layout).performClick();
        assertEquals(SERVER.url() + "readMessageInfo/M1.es", webUrl(open(SystemMsgDetailByWebActivity.class)));
    }

    @Test
    public void signInOnceADayAddsCoinsAndShowsTheStreak() throws Exception {
        JSONObject me = loggedIn("i2");
        TabMineMainActivity mine = start(TabMineMainActivity.class);
        ImageView state = (ImageView) mine.findViewById(R.id.qiandao_iv); // set by the app's sign-in check only
        // Waiting for the icon as well as the label makes sure the app's sign-in check has
        // finished before the tap.
        await(() -> "签到".equals(text(mine, R.id.qiandao_tv)) && state.getDrawable() != null);
        tap(mine, R.id.qiandao_layout);
        await(() -> "已签到".equals(text(mine, R.id.qiandao_tv)));
        // One sign-in gives 5 coins, both on screen and in the stored user.
        assertEquals("5", text(mine, R.id.duobi_value));
        assertEquals(5, (int) MainApplication.dbUtils.findById(SysUserInfo.class, me.getString("suiCode")).getSuiDuobi());

        // A second tap the same day, or on a new visit, opens the record instead of signing in again.
        tap(mine, R.id.qiandao_layout);
        SignInMainActivity record = open(SignInMainActivity.class);
        await(() -> "您已连续签到1天".equals(text(record, R.id.sign_in_status)));
        TabMineMainActivity again = start(TabMineMainActivity.class);
        await(() -> "已签到".equals(text(again, R.id.qiandao_tv)));
        // The server still has 5 coins after the second tap and the new visit, so no second
        // sign-in was counted that day.
        assertEquals(5, SERVER.user(me.getString("suiUsername")).getIntValue("suiDuobi"));
    }

    @Test
    public void inviteFriendsSharesMyInvitationCodeAndListsMyInvitees() throws Exception {
        JSONObject me = register("i3", null);
        JSONObject first = register("i4a", me.getString("suiImName"));
        // With the one invitee above, these 61 make 62 invitees. Pages of 30 then show 30, 60 and
        // 62 rows.
        for (int i = 0; i < 61; i++) register("i4b", me.getString("suiImName")); // three pages of 30
        // This user has no inviter, so they must not appear in the list.
        register("i4other", null);
        openMain(login(me));
        TabMineMainActivity mine = start(TabMineMainActivity.class);
        tap(mine, R.id.yaoqinghaoyou_layout);
        // Item 2 of the chooser shares to QQ. The text must carry my IM name as the invitation
        // code.
        BaseShareContent shared = sharedAs(2, SHARE_MEDIA.QQ);
        assertTrue(shared.getShareContent().contains("邀请码:" + me.getString("suiImName")));
        assertEquals(SERVER.url() + "download.es", shared.getTargetUrl());

        tap(mine, R.id.myinfo_i_invite_layout);
        ListView list = (ListView) open(InviteMainActivity.class).findViewById(R.id.listView);
        for (int shown : new int[]{30, 60, 62}) {
            // After each count is reached, tapping the footer asks for the next page of 30.
            await(() -> rows(list) == shown);
            // the last row is the "load more" footer
            ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
        }
        // i4a has black-listed me since the list loaded: the follow is refused and the row stays unfollowed.
        post("blackUser", "suiUserCode", first.getString("suiCode"), "blackUserCode", me.getString("suiCode"));
        // The first data row is expected to be i4a, which the `clickText` check below confirms.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ImageView follow = (ImageView) row.findViewById(R.id.iv_2);
        follow.performClick();
        await(() -> "对方已将您加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        // The follow icon must still come from the "unfollowed" resource after the refusal.
        assertEquals(R.mipmap.nearby_attention_un, shadowOf(follow.getDrawable()).getCreatedFromResId());
        assertTrue(clickText(row, "i4a"));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        login(USER, "123456");
        tap(start(SettingMainActivity.class), R.id.feedback_layout);
        SettingFeedBackActivity feedback = open(SettingFeedBackActivity.class);
        // The nanosecond suffix keeps this text unique among all feedback the shared server has
        // received.
        String words = "希望多些睡前故事" + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.input_et)).setText(words);
        tap(feedback, R.id.title_right_iv);
        // The feedback page closes itself only once the server has accepted the text.
        await(feedback::isFinishing);
        assertEquals("意见已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(SERVER.feedback().stream().anyMatch(f -> words.equals(f.getString("sufContent"))
                && USER.equals(f.getString("saiUserName"))));
    }

    @Test
    public void feedbackStopsAt150CharactersAndNeedsTheNetwork() {
        SettingFeedBackActivity feedback = start(SettingFeedBackActivity.class);
        EditText input = (EditText) feedback.findViewById(R.id.input_et);
        // 150 copies of one character fill the limit exactly, so the counter shows 0 left.
        input.setText(new String(new char[150]).replace('\0', '好'));
        assertEquals("还可输入0字", text(feedback, R.id.tip_tv));
        input.setSelection(150);
        // Inserting at the end of a full field is refused, so the length stays 150.
        input.getText().insert(150, "多"); // typed at the end
        assertEquals(150, input.getText().length());
        offline();
        tap(feedback, R.id.title_right_iv);
        assertEquals("当前网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndItsThreePages() throws Exception {
        // Setting the version name to "1.0" is what makes the page show "V 1.0".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        tap(start(SettingMainActivity.class), R.id.about_layout);
        SettingAboutActivity about = open(SettingAboutActivity.class);
        assertEquals("V 1.0", text(about, R.id.tv_version));
        tap(about, R.id.qrCode_iv);
        open(AboutQrCodeActivity.class);
        tap(about, R.id.xie_yi_layout);
        open(AboutXieYiActivity.class);
        tap(about, R.id.mian_ze_layout);
        open(AboutMianZeActivity.class);
    }

    @Test
    public void clearingTheCacheAsksThenShowsZero() {
        SettingMainActivity settings = start(SettingMainActivity.class);
        tap(settings, R.id.cache_clean_layout);
        // The cache is cleared only after "确定" is tapped in the confirmation dialog.
        assertTrue(clickInDialog("确定"));
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0 MB", text(settings, R.id.cache_clean_more_iv));
    }

    @Test
    public void newerVersionOnServerIsOfferedAndDownloaded() throws Exception {
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A version code of 0 makes the server's version 1 count as newer, so the update dialog is
        // offered.
        installed.versionCode = 0; // older than the server's 1
        openMain(login(USER, "123456"));
        // Other dialogs may appear first. Only the update dialog has btn_ok, so the test waits for
        // that.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("版本名称: 1.0 (1)", ((android.widget.TextView) offer.findViewById(R.id.txt_0)).getText().toString());
        assertTrue(clickInDialog("现在更新"));
        Intent update;
        // Services started before the update are skipped. If none is queued, `update` becomes null
        // and the loop throws.
        do {
            update = shadowOf(app).getNextStartedService();
        } while (!UpdateService.class.getName().equals(update.getComponent().getClassName()));
        // Robolectric does not run started services on its own, so the service is built and given
        // the intent by hand.
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first download request the service queues must point at the server's app package.
        assertEquals(SERVER.url() + "files/duoya.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }
}
