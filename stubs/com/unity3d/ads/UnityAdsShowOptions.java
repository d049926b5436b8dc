// Stand-in for the Unity Ads SDK, a service that is not rebuilt here: show options, none set.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
