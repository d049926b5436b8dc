// Stand-in for the Flurry analytics SDK, a service that is not rebuilt here: the Builder the app
// calls, doing nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    public static class Builder {

        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureUncaughtExceptions) {
            return this;
        }

        /**
         * This does nothing here, unlike Flurry, which initializes its agent with the key.
         */
        public void build(Context context, String apiKey) {
        }
    }
}
