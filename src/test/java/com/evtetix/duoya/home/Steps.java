package com.evtetix.duoya.home;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.evtetix.duoya.*;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.*;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welnevan.lib.img.avatar.CropImageActivity;

import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What this area's tests share: own users and data made through the backend's API, and user steps. */
final class Steps {
    /**
     * Numbers the pictures so that each call in one test run writes a new file.
     */
    private static int seq;

    /** Posts to acti/NAME.json with File values as uploads and answers the reply; TestEnv.post sends plain forms. */
    static JSONObject upload(String api, Object... kv) throws Exception {
        // Keys and values alternate, so kv must have even length with String keys. Any value that
        // is not a File is sent as its String.valueOf text, so null becomes "null".
        RequestParams p = new RequestParams();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof File) p.addBodyParameter((String) kv[i], (File) kv[i + 1]);
            else p.addBodyParameter((String) kv[i], String.valueOf(kv[i + 1]));
        }
        AtomicReference<String> r = new AtomicReference<>();
        new HttpUtils().send(HttpRequest.HttpMethod.POST, TestEnv.SERVER.url() + "acti/" + api + ".json", p, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                r.set(info.result);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // A failed request still ends the wait. It answers an empty object, so callers see
                // missing fields rather than an exception.
                r.set("{}");
            }
        });
        // A null holder means no answer has come yet. The result of the wait is not checked here.
        TestEnv.waitFor(() -> r.get() != null);
        return JSON.parseObject(r.get());
    }

    /** Registers a new user (password 123456), invited by inviterImName when given, and answers its record. */
    static JSONObject register(String nick, String inviterImName) throws Exception {
        // With no inviter, an empty string is sent in its place.
        return TestEnv.newUser(null, nick, "invitationCode", inviterImName == null ? "" : inviterImName);
    }

    /** Logs the user in through the login screen and answers the intent of MainActivity. */
    static Intent login(JSONObject user) throws Exception {
        return TestEnv.login(user.getString("suiUsername"), "123456");
    }

    /**
     * Registers and logs in a new user. The intent to MainActivity is dropped, so only the
     * logged-in session is kept.
     */
    static JSONObject loggedIn(String nick) throws Exception {
        JSONObject u = register(nick, null);
        login(u);
        return u;
    }

    /**
     * Builds c with no intent and runs it through its whole setup.
     */
    static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static <T extends Activity> T open(Class<T> c) throws Exception {
        return launch(c).get();
    }

    /** Builds the activity the app started next, which must be of class c. */
    static <T extends Activity> ActivityController<T> launch(Class<T> c) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Peeking leaves the intent queued. Taking it below removes it, so the next call looks at
        // the activity started after this one.
        TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Builds the activity from the app's own intent so that it gets the extras the app put
        // there.
        return Robolectric.buildActivity(c, i).setup();
    }

    /**
     * Fails the test when the condition is not met before TestEnv.waitFor gives up.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue(TestEnv.waitFor(condition));
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static File picture(File dir) throws Exception {
        File f = new File(dir, "photo" + (++seq) + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless and ignores the quality of 100. The 300×200 size gives the cropper a
            // non-square picture.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Taps the text inside root; false when there is none. */
    static boolean clickText(View root, String text) {
        // Only an exact, case-sensitive match of the whole text counts. Buttons are TextViews and
        // match too.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return true;
        }
        // Searches depth first in child order and clicks only the first match.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps the text in the dialog on top. */
    static boolean clickInDialog(String text) {
        // Looks only in the latest dialog. The caller gets false when the text is not there.
        return clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The first list or grid under root, or null. */
    static AdapterView<?> listIn(View root) {
        // A list is returned as soon as it is found, so lists nested inside it are never reached.
        if (root instanceof AdapterView) return (AdapterView<?>) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AdapterView<?> l = listIn(((ViewGroup) root).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** The rows of that list, headers and footers not counted. */
    static int rows(View root) {
        Adapter a = listIn(root).getAdapter();
        // Unwrapping drops the rows a ListView adds for headers and footers.
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? 0 : a.getCount();
    }

    static void tapFirstRow(View root) {
        AdapterView<?> l = listIn(root);
        // Positions passed to performItemClick count headers, so the first real row sits after
        // them. Other adapter views start at 0.
        l.performItemClick(null, l instanceof ListView ? ((ListView) l).getHeaderViewsCount() : 0, 0);
    }

    /** The banner carousel's pager of a tab screen. */
    static ViewPager banner(Activity tab) {
        android.app.Fragment f = tab.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        // The fragment's root must be a ViewGroup whose first child is the pager.
        return (ViewPager) ((ViewGroup) f.getView()).getChildAt(0);
    }

    /** Picks "选择照片", answers the gallery with a new picture and confirms the crop. */
    static void pickAndCrop(Activity screen) throws Exception {
        clickInDialog("选择照片");
        ShadowActivity s = shadowOf(screen);
        // The menu pick must start the gallery for a result before the test can answer it.
        Intent pick = s.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The crop screen is started only after the picture comes back, so this result must be
        // sent before the next intent is taken.
        s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(screen.getCacheDir()))));
        Intent crop = s.getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.ok_btn).performClick();
        // Passes on whatever code and data the cropper set after its OK button was tapped.
        s.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
