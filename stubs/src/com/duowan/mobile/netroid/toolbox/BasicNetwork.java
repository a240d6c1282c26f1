// Stands in for Netroid's BasicNetwork (com.duowan.mobile.netroid.toolbox): sends a request
// through the stack with its retry policy's timeouts, retrying network failures, and reads the
// answer; a status outside 2xx is an error.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.stack.HurlStack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class BasicNetwork implements Network {

    private final HurlStack mStack;
    private final String mDefaultCharset;

    public BasicNetwork(HurlStack stack, String defaultCharset) {
        mStack = stack;
        mDefaultCharset = defaultCharset;
    }

    @Override
    public Response performRequest(Request<?> request) throws NetroidError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection conn = null;
            try {
                conn = mStack.performRequest(request, policy.getTimeout(attempt));
                int status = conn.getResponseCode();
                if (status < 200 || status > 299) {
                    throw new NetroidError("HTTP " + status + " from " + request.getUrl());
                }
                return new Response(readAll(conn.getInputStream()), charsetOf(conn.getContentType()));
            } catch (IOException e) {
                // Every IOException is retried here until the policy's retries run out, a refused
                // or dropped connection as much as a timeout; Netroid's BasicNetwork retries only
                // timeouts and failed authentication and fails at once on other I/O errors.
                if (attempt >= policy.getMaxRetries()) {
                    throw new NetroidError(e);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    return p.substring(8).replace("\"", "");
                }
            }
        }
        return mDefaultCharset;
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
