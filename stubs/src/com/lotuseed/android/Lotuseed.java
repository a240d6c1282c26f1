// Stand-in for the Lotuseed analytics SDK (com.lotuseed.android, not served): an analytics
// service is not rebuilt, so its calls record nothing.
package com.lotuseed.android;

import android.content.Context;

public class Lotuseed {

    private Lotuseed() {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
