// Stands in for Netroid's JsonObjectRequest (com.duowan.mobile.netroid.request): sends the given
// JSON object as a POST body (GET when it is null) and parses the answer as a JSON object.
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject mJsonRequest;

    public JsonObjectRequest(String url, JSONObject jsonRequest, Listener<JSONObject> listener) {
        super(url, listener);
        mJsonRequest = jsonRequest;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        return mJsonRequest == null ? null : mJsonRequest.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    protected JSONObject parse(byte[] data, String charset) throws Exception {
        return new JSONObject(new String(data, charset));
    }
}
