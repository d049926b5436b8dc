// Stand-in for the Unity Ads SDK, a service that is not rebuilt here: initialize reports
// completion, a load reports its placement loaded, and showing an ad writes a log line naming it.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UnityAds {

    public enum UnityAdsInitializationError {}

    public enum UnityAdsLoadError {}

    /**
     * This succeeds at once here, whereas Unity initializes asynchronously and may fail.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        listener.onInitializationComplete();
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        listener.onUnityAdsAdLoaded(placementId);
    }

    /**
     * This only logs here; Unity displays the ad.
     */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions showOptions, IUnityAdsShowListener listener) {
        Log.i("UnityAds", "would show Unity placement " + placementId);
    }
}
