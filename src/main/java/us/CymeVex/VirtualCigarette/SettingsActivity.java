/*
 * Settings screen with two checkboxes whose states are kept under "amount" and "faster" in the
 * preferences file MainActivity also opens. Each toggle saves its new value and then tries an
 * interstitial through ads(), gated by MainActivity.time. The start button only finishes the
 * activity, returning to the screen below. Unity Ads, Flurry and StartApp are set up here too, and
 * the Unity load callbacks fill the two readiness flags.
 */
package us.CymeVex.VirtualCigarette;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class SettingsActivity extends Activity {

	private SharedPreferences prefs;
	private TextView start;
	private Context c = this;

	/**
	 * Set to true only by the Unity load callbacks in onCreate and read by ads().
	 */
	boolean unityReady = false;
    boolean unityReady2 = false;

    Activity a = this;
    
    /**
     * Does nothing before MainActivity.time; afterwards it tries the "Interstitial_Android"
     * placement, then "Android_Interstitial", and falls back to StartApp when neither has loaded.
     */
    private void ads() {
		if(System.currentTimeMillis() > MainActivity.time){
			if (this.unityReady) {
				UnityAds.show(this.a, "Interstitial_Android", new UnityAdsShowOptions(), null);
			} else if (this.unityReady2) {
                UnityAds.show(this.a, "Android_Interstitial", new UnityAdsShowOptions(), null);
            } else {
				StartAppAd.showAd(this.a); // show the ad
			}
		}
	}

    @Override
    public void onBackPressed() {
        // Passes the back press to StartApp before the default handling finishes the activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, so the window flags are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_settings);

		// Placements are requested only after initialisation completes; failures are ignored,
		// which leaves both flags false and sends ads() to StartApp.
		UnityAds.initialize(this.getApplicationContext(), MainActivity.unityID, false, new IUnityAdsInitializationListener() {
			@Override
			public void onInitializationComplete() {
				UnityAds.load("Interstitial_Android", new IUnityAdsLoadListener() {
					@Override
					public void onUnityAdsAdLoaded(String placementId) {
						unityReady = true;
					}

					@Override
					public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

					}
				});
                UnityAds.load("Android_Interstitial", new IUnityAdsLoadListener() {
                    @Override
                    public void onUnityAdsAdLoaded(String placementId) {
                        unityReady2 = true;
                    }

                    @Override
                    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

                    }
                });
			}

			@Override
			public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

			}
		});
		new FlurryAgent.Builder()
				.withLogEnabled(true)
				.withCaptureUncaughtExceptions(true)
				.build(this, MainActivity.flurryID);

        // Records the "pas" consent as granted at the current time, as MainActivity does.
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                true);
        
        this.prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        
        CheckBox amount = findViewById(R.id.amount);
		CheckBox faster = findViewById(R.id.faster);
        // Both values default to false and are restored before the listeners are attached, so
        // restoring them neither rewrites preferences nor triggers an ad.
        amount.setChecked(this.prefs.getBoolean("amount", false));
		faster.setChecked(this.prefs.getBoolean("faster", false));
        
		amount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// commit writes synchronously, so the new value is stored before the ad is
            	// requested.
            	SettingsActivity.this.prefs.edit().putBoolean("amount", isChecked).commit();
            	ads();
            }
		});
        
		faster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	SettingsActivity.this.prefs.edit().putBoolean("faster", isChecked).commit();
            	ads();
            }
		});

		this.start = findViewById(R.id.start);

        this.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
		});	
    }
}
