// Stands in for xUtils 2's RequestCallBack (com.lidroid.xutils.http.callback): the callbacks of
// one HttpUtils call, all on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** Bytes sent (isUploading) or received so far of total (-1 when unknown). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** The call was cancelled (the HttpUtils here offers no cancelling, so it is never called). */
    public void onCancelled() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
