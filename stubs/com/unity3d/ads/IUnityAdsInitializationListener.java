// Stand-in for the Unity Ads SDK, a service that is not rebuilt here: the callbacks the app implements.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {

    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
