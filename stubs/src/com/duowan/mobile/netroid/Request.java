// Stands in for Netroid's Request (com.duowan.mobile.netroid): one HTTP request, sent as POST when
// it has a body (form parameters by default) and as GET otherwise; its answer is parsed on a
// worker thread and handed to the Listener on the main thread.
package com.duowan.mobile.netroid;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class Request<T> {

    private final String mUrl;
    private final Listener<T> mListener;
    private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy();

    protected Request(String url, Listener<T> listener) {
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public Listener<T> getListener() {
        return mListener;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    /** Form parameters sent as the body; null sends none. */
    protected Map<String, String> getParams() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The body: the form parameters, URL-encoded in UTF-8; null when there are none. */
    public byte[] getBody() {
        Map<String, String> params = getParams();
        if (params == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the answer may be kept in, and served from, the queue's disk cache. */
    public boolean shouldCache() {
        return false;
    }

    /** Turns the answer's bytes into the result; runs on the worker thread. */
    protected abstract T parse(byte[] data, String charset) throws Exception;
}
