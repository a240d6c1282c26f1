// Stands in for xUtils 2's RequestParams (com.lidroid.xutils.http): the query string, headers and
// body parameters (text or files) of an HttpUtils call.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> mQuery = new ArrayList<String[]>();
    private final List<String[]> mHeaders = new ArrayList<String[]>();
    private final List<Object[]> mBody = new ArrayList<Object[]>();

    public void addQueryStringParameter(String name, String value) {
        mQuery.add(new String[]{name, value});
    }

    public void addHeader(String name, String value) {
        mHeaders.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        mBody.add(new Object[]{name, value});
    }

    /** A file part: the body is then sent as multipart/form-data. */
    public void addBodyParameter(String name, File file) {
        mBody.add(new Object[]{name, file});
    }

    /** name/value pairs. */
    public List<String[]> getQueryStringParams() {
        return mQuery;
    }

    /** name/value pairs. */
    public List<String[]> getHeaders() {
        return mHeaders;
    }

    /** name/value pairs, each value a String or a File. */
    public List<Object[]> getBodyParams() {
        return mBody;
    }
}
