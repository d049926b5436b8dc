// Stand-in for the StartApp ad SDK, a service that is not rebuilt here: showing an ad writes a log
// line naming it; the rest does nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    /**
     * This only logs here; StartApp displays an ad.
     */
    public static void showAd(Context context) {
        Log.i("StartAppAd", "would show a StartApp interstitial");
    }

    public static void onBackPressed(Context context) {
    }

    public static void disableSplash() {
    }
}
