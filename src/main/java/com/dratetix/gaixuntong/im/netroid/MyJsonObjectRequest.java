/*
 * Wraps the library's JSON object request so a caller passes only a URL and a listener, with no
 * request body.
 */
package com.dratetix.gaixuntong.im.netroid;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import org.json.JSONObject;

public class MyJsonObjectRequest extends JsonObjectRequest {

    public MyJsonObjectRequest(String url, Listener<JSONObject> mListener) {
        super(url, null, mListener);
    }
}
