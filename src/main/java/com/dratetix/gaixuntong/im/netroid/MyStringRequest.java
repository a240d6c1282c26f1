package com.dratetix.gaixuntong.im.netroid;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

import java.util.Map;

/**
 * POSTs params as a URL-encoded form and hands the answer's text to the listener.
 */
public class MyStringRequest extends Request<String> {

    private final Map<String, String> mParams;

    public MyStringRequest(String url, Map<String, String> params, Listener<String> listener) {
        super(url, listener);
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected String parse(byte[] data, String charset) throws Exception {
        return new String(data, charset);
    }
}
