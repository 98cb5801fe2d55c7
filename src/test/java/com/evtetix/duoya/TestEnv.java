package com.evtetix.duoya;

import android.os.Looper;

import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.server.StubServer;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: one backend replacement for the whole run, and waiting for the app's
 * background work (HTTP threads post their results to the main looper).
 */
public final class TestEnv {
    public static final StubServer SERVER = startServer();

    private static StubServer startServer() {
        StubServer server = StubServer.start(0);
        System.setProperty("duoya.host", server.url());
        Url.HOST = server.url();
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
