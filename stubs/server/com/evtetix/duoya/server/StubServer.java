// Replacement for the app's backend at Url.HOST: an HTTP server on the JDK's com.sun.net.httpserver serving the API, media and pages.
package com.evtetix.duoya.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final String PREFIX = "/duoya/";
    private final HttpServer http;
    private final Backend backend;
    private final File files;
    private final String url;

    private StubServer(int port) throws IOException {
        File data = new File(System.getProperty("duoya.server.data", "stubs/server/data"));
        files = new File(data, "files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
        backend = new Backend(url, data);
        http.createContext(PREFIX, this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL to put in Url.HOST, e.g. http://127.0.0.1:8080/duoya/. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last verification code sent to a phone number or e-mail address, or null. */
    public String lastCode(String account) {
        synchronized (backend) {
            return backend.codes.get(account);
        }
    }

    /** A user's full record as the server keeps it (found by login name, phone or e-mail), or null. */
    public JSONObject user(String account) {
        synchronized (backend) {
            return backend.user(account);
        }
    }

    /** Feedback received by feedback.json (saiUserName, sufContent, sufDate). */
    public List<JSONObject> feedback() {
        synchronized (backend) {
            return new ArrayList<>(backend.feedback);
        }
    }

    /** Reports received by accusation.json (saiDeviceNo, saiResourceCode, saiResourceType, saiDate). */
    public List<JSONObject> reports() {
        synchronized (backend) {
            return new ArrayList<>(backend.reports);
        }
    }

    public static void main(String[] args) {
        System.out.println("Backend replacement listening at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        try {
            if (path.startsWith("acti/") && path.endsWith(".json")) {
                Backend.Handler h = backend.api.get(path.substring(5, path.length() - 5));
                if (h == null) {
                    send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> p = new HashMap<>();
                Map<String, List<String>> uploaded = new HashMap<>();
                byte[] body = readAll(ex.getRequestBody());
                form(ex.getRequestURI().getRawQuery(), p);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                JSONObject r;
                synchronized (backend) {
                    if (type != null && type.toLowerCase().startsWith("multipart/form-data")) multipart(body, type, p, uploaded);
                    else form(new String(body, StandardCharsets.ISO_8859_1), p);
                    r = h.call(p, uploaded);
                }
                send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("files/") && !path.contains("..")) {
                String name = path.substring(6);
                byte[] b;
                synchronized (backend) {
                    b = backend.uploads.get(name);
                }
                File f = new File(files, name);
                if (b == null && f.isFile()) b = Files.readAllBytes(f.toPath());
                if (b == null) send(ex, 404, "text/plain", new byte[0]);
                else sendRange(ex, b, mime(name));
            } else {
                String page = null;
                if (path.endsWith(".es")) synchronized (backend) {
                    page = backend.page(path);
                }
                if (page == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts go to {@code p}; file parts are stored and their URLs listed under the part name in {@code uploaded}. */
    private void multipart(byte[] body, String type, Map<String, String> p, Map<String, List<String>> uploaded) {
        String boundary = "--" + type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int i = s.indexOf(boundary); i >= 0 && !s.startsWith("--", i + boundary.length()); ) {
            int head = i + boundary.length() + 2, data = s.indexOf("\r\n\r\n", head) + 4, end = s.indexOf("\r\n" + boundary, data);
            if (data < 4 || end < 0) break;
            String h = s.substring(head, data);
            Matcher n = NAME.matcher(h), f = FILE.matcher(h);
            byte[] part = Arrays.copyOfRange(body, data, end);
            if (n.find() && f.find()) {
                if (part.length > 0) uploaded.computeIfAbsent(n.group(1), k -> new ArrayList<>()).add(backend.saveUpload(f.group(1), part));
            } else if (n.find(0)) p.put(n.group(1), new String(part, StandardCharsets.UTF_8));
            i = end + 2;
        }
    }

    /** Serves bytes with Range support (206 for "bytes=a-b", "bytes=a-" and "bytes=-n"). */
    private static void sendRange(HttpExchange ex, byte[] b, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, type, b);
            return;
        }
        String[] r = range.substring(6).trim().split("-", 2);
        int from, to = b.length - 1;
        try {
            from = r[0].isEmpty() ? Math.max(0, b.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
            if (!r[0].isEmpty() && !r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
        } catch (NumberFormatException e) {
            send(ex, 200, type, b);
            return;
        }
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        send(ex, 206, type, Arrays.copyOfRange(b, from, to + 1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "amr": return "audio/amr";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }
}
