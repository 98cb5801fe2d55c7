package com.evtetix.duoya.social;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.Social.view.SocialMainListActivity;
import com.evtetix.duoya.entity.SysCommunitySubject;
import com.evtetix.duoya.ui.tabs.TabSocialInfoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1/C2 browse the classes, their circles and a circle's posts; C3 follow a circle. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    @Test
    public void browseCirclesThenPostsByTimeRepliesAndPicks() throws Exception {
        assertNotNull(TestEnv.login(TestEnv.USER, "123456"));
        String tag = "page" + System.nanoTime() + "-";
        for (int i = 0; i < 31; i++) {
            api("subject", "scsSccCode", "C1", "scsSctCode", "T2", "scsUserCode", MainApplication.currUserCode, "scsTitle", tag + i, "scsDescription", "x");
        }
        SocialMainListActivity circle = openCircle(2).get();
        assertEquals("哄睡有妙招", ((TextView) circle.findViewById(R.id.name_tv)).getText().toString());
        ListView list = (ListView) circle.findViewById(R.id.listView);
        assertTrue(TestEnv.waitFor(() -> titles(list).contains(tag + 30)));
        assertEquals(tag + 30, titles(list).get(0));
        assertEquals(30, titles(list).size());
        // The last row is the "load more" footer.
        ListAdapter a = list.getAdapter();
        ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).performClick();
        assertTrue(TestEnv.waitFor(() -> titles(list).contains(tag + 0)));
        // Pulling down afterwards starts again from the first page.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, 10 + e[1], 0));
        }
        assertTrue(TestEnv.waitFor(() -> titles(list).size() == 30));

        String code = items(list, SysCommunitySubject.class).get(titles(list).indexOf(tag + 5)).getScsCode();
        api("saceReply", "ssrScsCode", code, "ssrUserCode", MainApplication.currUserCode, "ssrContent", "hi");
        sortBy(circle, R.id.order_replay_tv);
        assertTrue(TestEnv.waitFor(() -> titles(list).indexOf(tag + 5) >= 0 && titles(list).indexOf(tag + 5) < titles(list).indexOf(tag + 30)));
        assertEquals("回复量排序", ((TextView) circle.findViewById(R.id.title_center_tv)).getText().toString());
        sortBy(circle, R.id.order_classical_tv);
        assertTrue(TestEnv.waitFor(() -> titles(list).isEmpty() && circle.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void followCircleTogglesHeartAndServerKeepsIt() throws Exception {
        assertNotNull(TestEnv.login(TestEnv.USER, "123456"));
        SocialMainListActivity circle = openCircle(1).get();
        ImageView heart = (ImageView) circle.findViewById(R.id.like_iv);
        int before = shadowOf(heart.getDrawable()).getCreatedFromResId();
        int after = before == R.mipmap.social_guanzhu_on ? R.mipmap.social_guanzhu_un : R.mipmap.social_guanzhu_on;
        String members = ((TextView) circle.findViewById(R.id.t2_tv)).getText().toString();
        heart.performClick();
        assertTrue(TestEnv.waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == after));

        SocialMainListActivity again = openCircle(1).get();
        assertEquals(after, shadowOf(((ImageView) again.findViewById(R.id.like_iv)).getDrawable()).getCreatedFromResId());
        int n = Integer.parseInt(members.replaceAll("\\D", ""));
        assertEquals("圈友数: " + (after == R.mipmap.social_guanzhu_on ? n + 1 : n - 1), ((TextView) again.findViewById(R.id.t2_tv)).getText().toString());
    }

    /** Opens the community tab and taps the first class's circle at the given row (1 = first). */
    static ActivityController<SocialMainListActivity> openCircle(int row) throws Exception {
        TabSocialInfoMainActivity tab = Robolectric.buildActivity(TabSocialInfoMainActivity.class).setup().get();
        ListView circles = (ListView) tab.findViewById(R.id.listView);
        assertTrue(TestEnv.waitFor(() -> circles.getAdapter() != null && circles.getAdapter().getCount() > 3));
        circles.performItemClick(null, row, 0);
        ActivityController<SocialMainListActivity> c = Robolectric.buildActivity(SocialMainListActivity.class, next()).setup();
        assertTrue(TestEnv.waitFor(() -> c.get().findViewById(R.id.loading_layout).getVisibility() == View.GONE));
        return c;
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T> List<T> items(ListView list, Class<T> type) {
        List<T> l = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (type.isInstance(o)) {
                l.add(type.cast(o));
            }
        }
        return l;
    }

    static List<String> titles(ListView list) {
        List<String> l = new ArrayList<>();
        for (SysCommunitySubject s : items(list, SysCommunitySubject.class)) {
            l.add(s.getScsTitle());
        }
        return l;
    }

    private static void sortBy(SocialMainListActivity circle, int choice) {
        circle.findViewById(R.id.title_center_iv_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    /** Calls the backend replacement directly, to set up data. */
    static JSONObject api(String name, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(TestEnv.SERVER.url() + "acti/" + name + ".json").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(b.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return JSON.parseObject(in.useDelimiter("\\A").next());
        }
    }
}
