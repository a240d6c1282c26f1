// Stands in for Netroid's Listener (com.duowan.mobile.netroid, not served by Maven Central):
// the callbacks of one request, all called on the main thread.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {

    /** The request's answer, parsed. */
    public abstract void onSuccess(T response);

    /** The request failed: network error, timeout, HTTP error status or unparsable answer. */
    public void onError(NetroidError error) {
    }

    /** Called last, after onSuccess or onError. */
    public void onFinish() {
    }

    /** Download progress: bytes received so far of fileSize (-1 when the server gives no size). */
    public void onProgressChange(long fileSize, long downloadedSize) {
    }
}
