/*
 * Robolectric tests cover the home tab's banner, shortcuts and header photo, and the user's own
 * profile pages. They also cover editing one's info and acting on another user's profile. Test
 * users and server-side data are created through `TestEnv` helpers, such as registering, following
 * and uploading posts. The app is then driven through its screens, and each test waits for
 * asynchronous loads. Results are checked on screen, in the local xUtils database
 * (`MainApplication.dbUtils`) and on the test server.
 */
package com.evtetix.duoya.home;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.imgs.show.ImagePagerActivity;
import com.evtetix.duoya.*;
import com.evtetix.duoya.Social.view.SocialTopicDetailActivity;
import com.evtetix.duoya.em.ActivityForChatting;
import com.evtetix.duoya.entity.*;
import com.evtetix.duoya.music_story.v.StoryMainActivity;
import com.evtetix.duoya.ui.activity.*;
import com.evtetix.duoya.ui.tabs.*;
import com.evtetix.duoya.user.view.*;
import com.lidroid.xutils.db.sqlite.Selector;
import com.squareup.picasso.Picasso;
import com.welnevan.lib.map.selector.pc.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static com.evtetix.duoya.TestEnv.*;
import static com.evtetix.duoya.home.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home tab, home photo, my profile, edit my info, another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndProfileTest {
    /**
     * The Robolectric application, used for the connectivity service and the record of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeShowsServerBannerKeptForOfflineAndOpensBathStoriesSleep() throws Exception {
        login(USER, "123456");
        SysBannerAd gone = new SysBannerAd(); // cached on an earlier visit, no longer on the server
        gone.setSbaCode("B0");
        gone.setSbaLocation(0);
        // A stale banner at location 0 is stored before the home tab opens. After the server's
        // list arrives, only B1 must remain, so the cached banners at that location are replaced.
        MainApplication.dbUtils.save(gone);
        TabDuoyaMainActivity home = start(TabDuoyaMainActivity.class);
        ViewPager pager = banner(home);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        List<SysBannerAd> cached = MainApplication.dbUtils.findAll(Selector.from(SysBannerAd.class).where("sbaLocation", "=", "0"));
        assertEquals(1, cached.size());
        assertEquals("B1", cached.get(0).getSbaCode());

        // With no network, a newly started home tab still shows one banner, which can only come
        // from the database.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ViewPager offline = banner(start(TabDuoyaMainActivity.class));
        await(() -> offline.getAdapter() != null && offline.getAdapter().getCount() == 1);

        // Each shortcut image opens its own page: bath, stories and sleep.
        tap(home, R.id.duoya_hone_xizao_iv);
        open(BathMainActivity.class);
        tap(home, R.id.duoya_hone_story_iv);
        open(StoryMainActivity.class);
        tap(home, R.id.duoya_hone_sleep_iv);
        open(SleepMainActivity.class);
    }

    @Test
    public void pickedPhotoIsCroppedUploadedAndShownAsHomeHeader() throws Exception {
        // Robolectric quits an earlier test's loader threads: the app starts with a new Picasso, as a new process would.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        JSONObject me = loggedIn("b2");
        TabDuoyaMainActivity home = start(TabDuoyaMainActivity.class);
        tap(home, R.id.duoya_img_add_iv);
        // The photo is picked and cropped, then uploaded. The server's index photo must end up as
        // a `.jpg` file.
        pickAndCrop(home);
        await(() -> post("findIndexPohoto", "suiCode", me.getString("suiCode"))
                .getJSONObject("sysIndexPohoto").getString("sipFileUrl").endsWith(".jpg"));
        assertNotNull(((ImageView) home.findViewById(R.id.duoya_main_img_iv)).getDrawable());
        // Opened again, the home tab loads the uploaded photo over its placeholder; Picasso hands a
        // finished load on after 200 ms, so the paused clock moves on while the test waits.
        ShadowToast.reset();
        ImageView photo = (ImageView) start(TabDuoyaMainActivity.class).findViewById(R.id.duoya_main_img_iv);
        await(() -> {
            // Each poll moves the paused main looper on by 200 ms, so Picasso's delayed hand-off
            // can complete.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        // A parse-failure toast would mean the reopened tab could not read the server's photo
        // response.
        assertFalse(ShadowToast.showedToast("数据解析失败"));
    }

    @Test
    public void myProfileShowsMyVoicesPhotosVideosPostsAndCounts() throws Exception {
        JSONObject me = register("b3", null), friend = register("b3friend", null), fan = register("b3fan", null);
        String code = me.getString("suiCode");
        post("followInterest", "sffFollowCode", code, "sffFansCode", friend.getString("suiCode"));
        post("followInterest", "sffFollowCode", fan.getString("suiCode"), "sffFansCode", code);
        File pic = picture(app.getCacheDir());
        for (int type = 1; type <= 3; type++) // photo, voice, video
            upload("subject", "scsUserCode", code, "scsSccCode", "C1", "scsSctCode", "T1", "scsTitle", "post" + type,
                    "scsResourceType", type, "image", pic, "resourceFiles", pic);
        login(me);
        UserInfoMainActivity profile = start(UserInfoMainActivity.class);
        assertEquals("关注 1", text(profile, R.id.guanzhu_tv));
        assertEquals("粉丝 1", text(profile, R.id.fans_tv));
        List<Fragment> pages = profile.getSupportFragmentManager().getFragments();
        // The voices, photos and videos pages each list one post of their type, and the posts page
        // lists all three.
        int[] tabs = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4}, expected = {1, 1, 1, 3}; // voices, photos, videos, posts
        // The first row of each page opens, in order: an MP3 intent, the image pager, an MP4
        // intent and the topic detail page.
        String[] opens = {"audio/MP3", ImagePagerActivity.class.getName(), "video/mp4", SocialTopicDetailActivity.class.getName()};
        for (int i = 0; i < 4; i++) {
            Fragment page = pages.get(i);
            int n = expected[i];
            tap(profile, tabs[i]);
            await(() -> rows(page.getView()) == n);
            tapFirstRow(page.getView());
            Intent o = shadowOf(app).getNextStartedActivity();
            // Media rows are told apart by the intent's type. The other rows are told apart by the
            // target class.
            assertEquals(opens[i], o.getType() != null ? o.getType() : o.getComponent().getClassName());
        }
        // Re-created by the system, as when the screen turns, the pages keep listing the user's posts.
        UserInfoMainActivity turned = Robolectric.buildActivity(UserInfoMainActivity.class).setup().recreate().get();
        Fragment voices = turned.getSupportFragmentManager().getFragments().get(0);
        await(() -> rows(voices.getView()) == 1);
    }

    @Test
    public void editedInfoIsSavedOnServerAndInDatabase() throws Exception {
        JSONObject me = loggedIn("b4");
        tap(start(TabMineMainActivity.class), R.id.my_baby_info_layout);
        UserInfoEditActivity edit = open(UserInfoEditActivity.class);
        tap(edit, R.id.my_info_avatar_edit_layout);
        pickAndCrop(edit);
        String account = me.getString("suiUsername");
        await(() -> SERVER.user(account).getString("suiHead").endsWith(".jpg"));

        tap(edit, R.id.birthday_layout);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 4 means May, which is saved as "2020-05-06".
        date.updateDate(2020, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing female is saved on the server as `suiBabySex` "1".
        tap(edit, R.id.sex_layout_female);

        tap(edit, R.id.user_address_layout);
        // The address picker is started for a result and has to be built by hand, because
        // Robolectric does not start it.
        Intent toProvince = shadowOf(edit).getNextStartedActivityForResult().intent;
        PcProvinceActivity province = Robolectric.buildActivity(PcProvinceActivity.class, toProvince).setup().get();
        ((ListView) province.findViewById(R.id.showList)).performItemClick(null, 1, 0); // 广东
        ((ListView) open(PcCityActivity.class).findViewById(R.id.showList)).performItemClick(null, 1, 0); // 深圳
        // Picking a city ends the province page too. Its result is then handed back to the edit
        // page.
        assertTrue(province.isFinishing());
        shadowOf(edit).receiveResult(toProvince, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());

        tap(edit, R.id.user_signer_layout);
        Intent toSigner = shadowOf(edit).getNextStartedActivityForResult().intent;
        UserInfoSignerEditActivity signer = Robolectric.buildActivity(UserInfoSignerEditActivity.class, toSigner).setup().get();
        ((EditText) signer.findViewById(R.id.input_et)).setText("爱唱歌");
        tap(signer, R.id.title_right_iv);
        // The signature page's result reaches the edit page only through this hand-off.
        shadowOf(edit).receiveResult(toSigner, shadowOf(signer).getResultCode(), shadowOf(signer).getResultIntent());

        ((EditText) edit.findViewById(R.id.regist_nickname_et)).setText("新名字");
        tap(edit, R.id.title_right_iv);
        // The edit page closes once the save has succeeded. The server and the local user row are
        // checked after that.
        await(edit::isFinishing);
        JSONObject saved = SERVER.user(account);
        assertEquals("新名字", saved.getString("suiNickname"));
        assertEquals("1", saved.getString("suiBabySex"));
        assertEquals("爱唱歌", saved.getString("suiDescription"));
        SysUserInfo db = MainApplication.dbUtils.findById(SysUserInfo.class, me.getString("suiCode"));
        assertEquals("2020-05-06", new java.text.SimpleDateFormat("yyyy-MM-dd").format(db.getSuiBabyBirthday()));
        assertEquals("广东 深圳", db.getSuiCurrAddress());
        assertTrue(db.getSuiHead().endsWith(".jpg"));
    }

    @Test
    public void emptyNicknameOrSignatureIsRefused() throws Exception {
        loggedIn("b4x");
        UserInfoEditActivity edit = start(UserInfoEditActivity.class);
        ((EditText) edit.findViewById(R.id.regist_nickname_et)).setText("");
        tap(edit, R.id.title_right_iv);
        assertEquals("昵称长度应为1至32个字符", ShadowToast.getTextOfLatestToast());
        // After each refusal, the page stays open.
        assertFalse(edit.isFinishing());
        UserInfoSignerEditActivity signer = start(UserInfoSignerEditActivity.class);
        tap(signer, R.id.title_right_iv);
        assertEquals("请输入签名", ShadowToast.getTextOfLatestToast());
        assertFalse(signer.isFinishing());
    }

    @Test
    public void otherUserFromMyInviteesOffersFollowChatReportAndBlackList() throws Exception {
        // Registered with my IM name as inviter, the other user is my only invitee.
        JSONObject me = register("b5", null), other = register("b5other", me.getString("suiImName"));
        String otherCode = other.getString("suiCode"), otherAccount = other.getString("suiUsername");
        login(me);
        ListView invitees = (ListView) start(InviteMainActivity.class).findViewById(R.id.listView);
        await(() -> rows(invitees) == 1);
        invitees.getAdapter().getView(invitees.getHeaderViewsCount(), null, invitees).findViewById(R.id.root_layout).performClick();
        UserInfoForOtherMainActivity profile = open(UserInfoForOtherMainActivity.class);
        // The profile has loaded once it shows the user's name.
        await(() -> "b5other".equals(text(profile, R.id.name_tv)));

        tap(profile, R.id.iv_user_guanzhu);
        // Following from the profile adds one fan to the user's count on the server.
        await(() -> SERVER.user(otherAccount).getIntValue("suiFansNum") == 1);
        tap(profile, R.id.iv_user_do_chat);
        // The chat page is given the user's IM name as `userId`.
        assertEquals(other.getString("suiImName"), open(ActivityForChatting.class).getIntent().getStringExtra("userId"));

        tap(profile, R.id.title_right_iv);
        assertTrue(clickInDialog("举报该用户") && clickInDialog("确定"));
        // The report is recorded on the server against the reported user's code.
        await(() -> SERVER.reports().stream().anyMatch(r -> otherCode.equals(r.getString("saiResourceCode"))));

        tap(profile, R.id.title_right_iv);
        assertTrue(clickInDialog("拉黑") && clickInDialog("确定"));
        await(() -> post("blackList", "suiUserCode", me.getString("suiCode")).getJSONArray("sysUserInfos").size() == 1);
        ImageView follow = (ImageView) profile.findViewById(R.id.iv_user_guanzhu);
        await(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.mipmap.nearby_attention_un); // the app took it in
        // Black-listing also removed my earlier follow, so the fan count is back to 0.
        assertEquals(0, SERVER.user(otherAccount).getIntValue("suiFansNum"));
        // Following a black-listed user is refused by the app itself.
        tap(profile, R.id.iv_user_guanzhu);
        assertEquals("不能关注，你已将对方拉入黑名单", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SERVER.user(otherAccount).getIntValue("suiFansNum"));
    }
}
