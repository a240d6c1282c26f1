// Stands in for xUtils 2's HttpUtils (com.lidroid.xutils): HTTP calls with HttpURLConnection on
// worker threads, their callbacks on the main thread. A body with a File part goes as
// multipart/form-data (with upload progress), any other body as a URL-encoded form.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each call posts onStart to the main thread, then does its work on a shared pool of daemon
 * threads, and every later callback (onLoading, onSuccess, onFailure) is posted back through the
 * same main-thread Handler. Both timeouts are read only when the worker opens its connection. send
 * reports any status outside 200–299 as a failure, with the response text as msg. download resumes
 * with a Range header, and it treats 416 on a partly downloaded file as already complete.
 */
public class HttpUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    private int mConnectTimeout = 15000;
    private int mSoTimeout = 15000;

    public HttpUtils configTimeout(int timeoutMs) {
        mConnectTimeout = timeoutMs;
        return this;
    }

    public HttpUtils configSoTimeout(int timeoutMs) {
        mSoTimeout = timeoutMs;
        return this;
    }

    /**
     * Returns nothing, and so does download, unlike xUtils 2, where both return an HttpHandler the
     * caller can cancel. A call here cannot be stopped once it has started.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        MAIN.post(callBack::onStart);
        POOL.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = open(url + query(url, params));
                conn.setRequestMethod(method.name());
                if (params != null) {
                    for (String[] h : params.getHeaders()) {
                        conn.setRequestProperty(h[0], h[1]);
                    }
                    if (!params.getBodyParams().isEmpty()) {
                        writeBody(conn, params.getBodyParams(), callBack);
                    }
                }
                int status = conn.getResponseCode();
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                String text = in == null ? "" : new String(readAll(in), charsetOf(conn.getContentType()));
                if (status < 200 || status > 299) {
                    fail(callBack, new HttpException("HTTP " + status + " from " + url), text);
                } else {
                    MAIN.post(() -> callBack.onSuccess(new ResponseInfo<String>(text)));
                }
            } catch (IOException e) {
                fail(callBack, new HttpException(e), e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Downloads url into the file target. autoResume continues a partly downloaded file;
     * autoRename renames it to the file name the server gives (Content-Disposition).
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        MAIN.post(callBack::onStart);
        POOL.execute(() -> {
            HttpURLConnection conn = null;
            try {
                File file = new File(target);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                long done = autoResume && file.isFile() ? file.length() : 0;
                conn = open(url);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int status = conn.getResponseCode();
                if (status == 416 && done > 0) {
                    MAIN.post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
                    return;
                }
                if (status != 200 && status != 206) {
                    fail(callBack, new HttpException("HTTP " + status + " from " + url), null);
                    return;
                }
                if (status == 200) {
                    done = 0;
                }
                long length = conn.getContentLengthLong();
                long total = length < 0 ? -1 : done + length;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                    done = copy(in, out, total, done, false, callBack);
                }
                progress(callBack, total, done, false);
                File result = file;
                String disposition = conn.getHeaderField("Content-Disposition");
                if (autoRename && disposition != null && disposition.contains("filename=")) {
                    String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
                    File renamed = new File(file.getParentFile(), new File(name).getName());
                    if (file.renameTo(renamed)) {
                        result = renamed;
                    }
                }
                final File done2 = result;
                MAIN.post(() -> callBack.onSuccess(new ResponseInfo<File>(done2)));
            } catch (IOException e) {
                fail(callBack, new HttpException(e), e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(mConnectTimeout);
        conn.setReadTimeout(mSoTimeout);
        conn.setUseCaches(false);
        return conn;
    }

    private static String query(String url, RequestParams params) throws IOException {
        if (params == null || params.getQueryStringParams().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(url.contains("?") ? "&" : "?");
        for (String[] p : params.getQueryStringParams()) {
            if (sb.length() > 1) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeBody(HttpURLConnection conn, List<Object[]> body, RequestCallBack<?> callBack) throws IOException {
        boolean multipart = false;
        for (Object[] p : body) {
            multipart |= p[1] instanceof File;
        }
        conn.setDoOutput(true);
        if (!multipart) {
            StringBuilder sb = new StringBuilder();
            for (Object[] p : body) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1] == null ? "" : (String) p[1], "UTF-8"));
            }
            byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            return;
        }
        // Each part: its header bytes, then its text or its file's bytes, then CRLF.
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        List<byte[]> heads = new ArrayList<byte[]>();
        long total = 0;
        for (Object[] p : body) {
            StringBuilder h = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
            if (p[1] instanceof File) {
                File f = (File) p[1];
                String type = URLConnection.guessContentTypeFromName(f.getName());
                h.append("; filename=\"").append(f.getName()).append("\"\r\nContent-Type: ")
                        .append(type == null ? "application/octet-stream" : type);
                total += f.length();
            } else {
                h.append("\r\nContent-Type: text/plain; charset=UTF-8");
                total += p[1] == null ? 0 : ((String) p[1]).getBytes(StandardCharsets.UTF_8).length;
            }
            byte[] head = h.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8);
            heads.add(head);
            total += head.length + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        total += end.length;
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        long sent = 0;
        try (OutputStream out = conn.getOutputStream()) {
            for (int i = 0; i < body.size(); i++) {
                Object value = body.get(i)[1];
                out.write(heads.get(i));
                sent += heads.get(i).length;
                if (value instanceof File) {
                    try (InputStream in = new FileInputStream((File) value)) {
                        sent = copy(in, out, total, sent, true, callBack);
                    }
                } else if (value != null) {
                    byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
                    out.write(text);
                    sent += text.length;
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                sent += 2;
            }
            out.write(end);
        }
        progress(callBack, total, total, true);
    }

    private static long copy(InputStream in, OutputStream out, long total, long done, boolean uploading,
                             RequestCallBack<?> callBack) throws IOException {
        byte[] buf = new byte[8192];
        long lastPost = 0;
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
            done += n;
            if (System.currentTimeMillis() - lastPost > 200) {
                lastPost = System.currentTimeMillis();
                progress(callBack, total, done, uploading);
            }
        }
        return done;
    }

    private static void progress(RequestCallBack<?> callBack, long total, long current, boolean uploading) {
        MAIN.post(() -> callBack.onLoading(total, current, uploading));
    }

    private static void fail(RequestCallBack<?> callBack, HttpException error, String msg) {
        MAIN.post(() -> callBack.onFailure(error, msg));
    }

    private static String charsetOf(String contentType) {
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            return contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].replace("\"", "").trim();
        }
        return "UTF-8";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
