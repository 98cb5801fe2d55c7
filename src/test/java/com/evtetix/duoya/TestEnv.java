package com.evtetix.duoya;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.evtetix.duoya.comm.media.voiceplayer.PlayerService;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.server.StubServer;
import com.evtetix.duoya.user.view.LoginActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: one backend replacement for the whole run, and waiting for the app's
 * background work (HTTP threads post their results to the main looper).
 */
public final class TestEnv {
    /**
     * Static, so the server starts once, on the first use of TestEnv, and serves every test.
     */
    public static final StubServer SERVER = startServer();

    private static StubServer startServer() {
        // Port 0 takes any free port; url() answers the one chosen.
        StubServer server = StubServer.start(0);
        System.setProperty("duoya.host", server.url());
        // Both are set before app code runs, since that code reads the host from them.
        Url.HOST = server.url();
        return server;
    }

    /** A seed user of the backend replacement (password 123456). */
    public static final String USER = "13800000001";

    /**
     * Counter added to nanoTime so addresses made in the same instant still differ.
     */
    private static int users;

    /** Posts a form to the backend replacement's acti/NAME.json (setup, not a job) and answers its reply. */
    public static JSONObject post(String api, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // kv holds name, value pairs; an odd count throws. Only values are URL-encoded.
        for (int i = 0; i < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.url() + "acti/" + api + ".json").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter reads the whole body as one token.
            return JSON.parseObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Registers a user with password 123456 (the app sends its MD5) straight with the server, under name or,
     * when null, a fresh e-mail address; more are further form fields. Answers the user's record.
     */
    public static JSONObject newUser(String name, String nick, String... more) throws Exception {
        // The fields in more follow these three.
        String[] kv = {"suiUsername", name != null ? name : "u" + System.nanoTime() + (++users) + "@example.com",
                "password", "e14fcd72fc01736928c70c08a0328de5", "nickname", nick};
        return post("register", Stream.concat(Stream.of(kv), Stream.of(more)).toArray(String[]::new)).getJSONObject("sysUserInfo");
    }

    /** Hands the app PlayerService's binder when it binds that service (Robolectric gives none by itself). */
    public static void bindPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        // Binding PlayerService then yields this binder from a created service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                Robolectric.buildService(PlayerService.class).create().get().onBind(new Intent()));
    }

    /**
     * Logs in through the login screen as a user would and answers the intent the app then
     * starts (MainActivity), or null when it started none.
     */
    public static Intent login(String name, String pwd) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens MainActivity with the intent the app started. Its tabs are hosted through
     * LocalActivityManager, whose launch path on SDK 35 asks a package manager that Robolectric
     * lacks about SDK sandboxes, unless that feature flag is off.
     */
    public static MainActivity openMain(Intent intent) {
        // The replacement flags copy the current ones and stay in place for the rest of the
        // process.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
                (FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds and answers false instead of throwing.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs what background threads have posted to the main looper before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // Gives HTTP threads time to finish before the next idle.
            Thread.sleep(20);
        }
        return false;
    }
}
