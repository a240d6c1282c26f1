// Stands in for Netroid's HurlStack (com.duowan.mobile.netroid.stack): opens a request's
// connection with HttpURLConnection, sends its body and leaves the answer to be read.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HurlStack {

    private final String mUserAgent;
    private final SSLSocketFactory mSslSocketFactory;

    public HurlStack(String userAgent, SSLSocketFactory sslSocketFactory) {
        mUserAgent = userAgent;
        mSslSocketFactory = sslSocketFactory;
    }

    public HttpURLConnection performRequest(Request<?> request, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        if (mSslSocketFactory != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(mSslSocketFactory);
        }
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        conn.setUseCaches(false);
        if (mUserAgent != null) {
            conn.setRequestProperty("User-Agent", mUserAgent);
        }
        // Only a body decides the method here (POST, otherwise the connection's default GET), and
        // no headers other than User-Agent and Content-Type are sent; Netroid's stack sets the
        // request's own method and adds its extra headers.
        byte[] body = request.getBody();
        if (body != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", request.getBodyContentType());
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        return conn;
    }
}
