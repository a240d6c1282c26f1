/*
 * Holds the app's single Netroid request queue as static state and offers static helpers that add
 * string, JSON, image and file-download requests to it. init must run once with a Context before
 * the helpers are used: it builds the network stack, a disk cache, the downloader and the image
 * loader, then starts the queue, and a second call throws. Several helpers first write an
 * RSA-encrypted user id and the stored token from UserSp into the caller's parameter map, then
 * enqueue a MyStringRequest. Results reach callers only through the Listener they pass.
 */
package com.dratetix.gaixuntong.im.netroid;

import android.content.Context;
import android.widget.ImageView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.image.NetworkImageView;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.MyEncryptor;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class Netroid {

    /**
     * Non-null once init has run, and that non-null state is what makes a second init throw.
     */
    public static RequestQueue mRequestQueue;

    private static ImageLoader mImageLoader;

    private static FileDownloader mFileDownloader;

    private Netroid() {

    }


    /**
     * The queue, loader and downloader used by every helper below are created here, so this must
     * be called before any of them.
     */
    public static void init(Context ctx) {
        if (mRequestQueue != null) {
            throw new IllegalStateException("initialized");
        }

        final String customUserAgent = "netroid.cn";
        Network network = new BasicNetwork(new HurlStack(customUserAgent, null), "UTF-8");
        // Responses are cached on disk in a "juyou" folder under the app cache directory, sized 50
        // * 1024 * 1024 = 52,428,800 bytes.
        mRequestQueue = new RequestQueue(network, 4, new DiskCache(new File(ctx.getCacheDir(), "juyou"), 50 * 1024 * 1024));
        // Downloads and images go through the same queue, and the downloader is limited to one task
        // at a time.
        mFileDownloader = new FileDownloader(mRequestQueue, 1);
        mImageLoader = new ImageLoader(mRequestQueue);
        mRequestQueue.start();
    }


    /**
     * Passing a null JSON body to the parent request means nothing is sent in the body; the
     * listener gets the parsed JSONObject.
     */
    public static void getEloquenceList(String url, final Listener<JSONObject> listener) {
        mRequestQueue.add(new MyJsonObjectRequest(url, listener));
    }


    /**
     * Changes the caller's map in place: tokenUserId and token are put into params, replacing any
     * values already under those keys, so params must be a non-null mutable map.
     */
    public static void getEloquenceList(Context mContext,
                                        String url,
                                        Map<String, String> params,
                                        final Listener<String> listener) {
        //添加加密的UserID
        params.put("tokenUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId("")));
        params.put("token", UserSp.getInstance(mContext).getToken(""));
        mRequestQueue.add(new MyStringRequest(url, params, listener));
    }

    /**
     * Sends params unchanged, without the user id and token that the Context-taking helpers add.
     */
    public static void getEloquenceAll(String url,
                                       Map<String, String> params,
                                       final Listener<String> listener) {
        mRequestQueue.add(new MyStringRequest(url, params, listener));
    }


    /**
     * Behaves exactly like getEloquenceAll.
     */
    public static void saveEntity(String url,
                                  Map<String, String> params,
                                  final Listener<String> listener) {
        mRequestQueue.add(new MyStringRequest(url, params, listener));
    }


    public static void queryEntity(Context mContext,
                                   String url,
                                   Map<String, String> params,
                                   final Listener<String> listener) {
        //添加加密的UserID
        params.put("tokenUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId("")));
        params.put("token", UserSp.getInstance(mContext).getToken(""));
        mRequestQueue.add(new MyStringRequest(url, params, listener));
    }

    /**
     * Like queryEntity, but with a single attempt bounded by the given timeout.
     */
    public static void queryEntityTimeOut(Context mContext,
                                          int timeout,
                                          String url,
                                          Map<String, String> params,
                                          final Listener<String> listener) {
        //添加加密的UserID
        params.put("tokenUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId("")));
        params.put("token", UserSp.getInstance(mContext).getToken(""));
        // Zero or a negative value falls back to 60000 ms, so timeout 0 gives one attempt that
        // waits up to 60 seconds.
        if (timeout <= 0)
            timeout = 60000;
        MyStringRequest request = new MyStringRequest(url, params, listener);
        // Zero retries with a backoff multiplier of 1 keeps the request to one try of exactly
        // timeout milliseconds.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1));
        mRequestQueue.add(request);
    }


    public static void displayImage(String url, ImageView imageView) {
        // Zero resource ids mean no placeholder and no error image are set on the view.
        ImageLoader.ImageListener l = ImageLoader.getImageListener(imageView, 0, 0);
        // Zero max width and height ask the loader for the bitmap without a size limit.
        mImageLoader.get(url, l, 0, 0);
    }

    public static void displayImage(String url, NetworkImageView imageView) {
        // The view issues and tracks its own request through the shared loader.
        imageView.setImageUrl(url, mImageLoader);
    }

    /**
     * Enqueues on the downloader set up by init and returns its controller for this one download.
     */
    public static FileDownloader.DownloadController addFileDownload(String storeFilePath, String url, Listener<Void> listener) {
        return mFileDownloader.add(storeFilePath, url, listener);
    }

}
