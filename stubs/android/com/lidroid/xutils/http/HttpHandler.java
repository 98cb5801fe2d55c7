// Replacement for xUtils 2 (not on any registry): one request or download run on a background thread, its callbacks posted to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHandler<T> {

    public enum State { WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS }

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "xutils-http");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callBack;
    private RequestParams params;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;
    /** Counts runs, so that a run replaced by execute() delivers nothing more. */
    private volatile int runs;

    /** target == null: the body is the String result; otherwise it is written to target (resumed with Range when autoResume). */
    public HttpHandler(HttpRequest.HttpMethod method, String url, File target, boolean autoResume, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    /** Starts (again) on a background thread, with the RequestParams in args[0] if given. */
    public HttpHandler<T> execute(Object... args) {
        if (args.length > 0) {
            params = (RequestParams) args[0];
        }
        cancelled = false;
        state = State.WAITING;
        final int run = ++runs;
        POOL.execute(() -> run(run));
        return this;
    }

    public void cancel() {
        if (!cancelled) {
            cancelled = true;
            state = State.CANCELLED;
            MAIN.post(callBack::onCancelled);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    private boolean alive(int run) {
        return !cancelled && run == runs;
    }

    private void post(final int run, final Runnable action) {
        MAIN.post(() -> {
            if (alive(run)) {
                action.run();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void run(int run) {
        if (!alive(run)) {
            return;
        }
        state = State.STARTED;
        post(run, callBack::onStart);
        HttpURLConnection conn = null;
        try {
            String query = method == HttpRequest.HttpMethod.GET && params != null ? params.query() : "";
            conn = (HttpURLConnection) new URL(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method.name());
            long existing = target != null && autoResume && target.isFile() ? target.length() : 0;
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            if (method == HttpRequest.HttpMethod.POST && params != null) {
                params.writeTo(conn);
            }
            int code = conn.getResponseCode();
            Object result;
            if (code == 416 && existing > 0) {
                result = target; // already complete
            } else if (code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage());
            } else if (target == null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(run, conn.getInputStream(), body, 0, -1);
                result = new String(body.toByteArray(), StandardCharsets.UTF_8);
            } else {
                long start = code == 206 ? existing : 0;
                int length = conn.getContentLength();
                File dir = target.getAbsoluteFile().getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                if (!alive(run)) {
                    return; // cancelled or restarted: the newer run owns the file
                }
                state = State.LOADING;
                try (OutputStream out = new FileOutputStream(target, start > 0)) {
                    copy(run, conn.getInputStream(), out, start, length < 0 ? -1 : start + length);
                }
                result = target;
            }
            finish(run, State.SUCCESS, () -> callBack.onSuccess(new ResponseInfo<>((T) result)));
        } catch (Throwable e) {
            HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            finish(run, State.FAILURE, () -> callBack.onFailure(error, error.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void finish(int run, State end, Runnable action) {
        if (alive(run)) {
            state = end;
            post(run, action);
        }
    }

    /** Copies in to out; when downloading, reports onLoading at most every 500 ms and at the end (total -1 if unknown). */
    private void copy(int run, InputStream in, OutputStream out, long current, long total) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long reported = 0;
            for (int n; alive(run) && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                // Progress is throttled to a fixed 500 ms in this stub. The library's
                // RequestCallBack instead carries an adjustable rate, 1000 ms by default.
                if (target != null && now - reported >= 500) {
                    reported = now;
                    progress(run, total, current);
                }
            }
            if (target != null) {
                progress(run, total, current);
            }
        } finally {
            in.close();
        }
    }

    private void progress(int run, final long total, final long current) {
        // isUploading is always false here, and progress is reported only for downloads. The
        // library also reports request-body upload progress, with isUploading true.
        post(run, () -> callBack.onLoading(total, current, false));
    }
}
