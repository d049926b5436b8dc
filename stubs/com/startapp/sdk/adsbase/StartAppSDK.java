// Stand-in for the StartApp ad SDK, a service that is not rebuilt here: consent is taken and
// nothing is done with it.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {

    /**
     * Consent is dropped here; StartApp records it.
     */
    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
