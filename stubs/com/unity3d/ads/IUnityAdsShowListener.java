// Stand-in for the Unity Ads SDK, a service that is not rebuilt here: the type of show's listener,
// which the app passes as null.
package com.unity3d.ads;

/**
 * Empty here; Unity's interface declares the show callbacks.
 */
public interface IUnityAdsShowListener {
}
