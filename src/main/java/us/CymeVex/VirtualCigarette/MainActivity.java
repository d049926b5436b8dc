/*
 * Runs the launcher screen: it sets up the Unity Ads, Flurry and StartApp SDKs and wires the
 * start, settings, about and share buttons. When a network is connected and the clock is past
 * `time`, it tries to show a full-screen house ad. ShowFullscreenHouseAds downloads a
 * '?'-separated text record and two images from `housePrefix`. If that download fails or the
 * advertised app is installed, openBuiltInAds picks a random built-in entry and shows it only when
 * CheckPackageOnline gets HTTP 200 for its store page. Both paths start AccountAds, with resource
 * ids or with the private files "icon" and "promo" written just before.
 */
package us.CymeVex.VirtualCigarette;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MainActivity extends Activity {

    public static final String startapp = "YOUR_STARTAPP_APP_ID";
    public static final String unityID = "YOUR_UNITY_GAME_ID";
    public static final String admobAdsID = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String admobID = "YOUR_ADMOB_APP_ID";
    public static final String flurryID = "YOUR_FLURRY_API_KEY";
    /**
     * Can be overridden by a system property; file names are appended to it as plain strings, so
     * the value needs its trailing slash.
     */
    public static final String housePrefix = System.getProperty("housePrefix", "https://house-ads.example/");
    /**
     * Epoch milliseconds; ads() and the house-ad attempt in onCreate do nothing until the device
     * clock passes it, and SettingsActivity reads the same value.
     */
    public static final long time = 1695826800000L;

    /**
     * The five ads_ arrays are parallel, so one index picks the icon, promo, package, title and
     * description of one built-in ad. They must stay the same length, since openBuiltInAds draws
     * the index from ads_icons.length alone.
     */
    public static final int[] ads_icons = {
            R.drawable.thermometer_icon,
            R.drawable.number_locator_icon,
            R.drawable.tv_remote_icon
    };
    public static final int[] ads_promos = {
            R.drawable.thermometer_promo,
            R.drawable.number_locator_promo,
            R.drawable.tv_remote_promo
    };
    public static final String[] ads_packages = {
            "us.B3S.Thermometer",
            "us.FunTiming.NumberLocator",
            "us.remote.control.tv.television.toolmakers"
    };
    public static final String[] ads_titles = {
            "Thermometer",
            "Number locator",
            "TV remote"
    };
    public static final String[] ads_description = {
            "Measure temperature in your room using mobile phone!",
            "Enter phone number and locate your friends on the map",
            "Control TV using your phone as remote controller!"
    };
    /**
     * Written by openBuiltInAds and read later by CheckPackageOnline.onPostExecute to fill the
     * intent, so it has to stay unchanged while that task is running.
     */
    public int offlineAdSelected = 0;
    Activity a = this;
    /**
     * Set to true only by the Unity load callbacks in onCreate and read by ads(); nothing in this
     * class resets them.
     */
    boolean unityReady = false;
    boolean unityReady2 = false;
    private LinearLayout settings, about, share, other;
    private TextView start;
    private SharedPreferences prefs;
    private Class nextActivity = Cigarette.class;
    private Context c = this;
    private ProgressDialog dialog;

    /**
     * Does nothing before `time`; afterwards it prefers the "Interstitial_Android" Unity
     * placement, then "Android_Interstitial", and falls back to a StartApp interstitial when
     * neither has reported a load. Several catch blocks below call it as their fallback.
     */
    private void ads() {
        if (System.currentTimeMillis() > time) {
            if (unityReady) {
                UnityAds.show(a, "Interstitial_Android", new UnityAdsShowOptions(), null);
            } else if (unityReady2) {
                UnityAds.show(a, "Android_Interstitial", new UnityAdsShowOptions(), null);
            } else {
                StartAppAd.showAd(a); // show the ad
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Passes the back press to StartApp first, before the default handling finishes the
        // activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, which is why the window is
        // configured before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both placements are requested only after initialisation completes; failed loads and
        // failed initialisation are ignored, leaving the flags false so ads() uses StartApp.
        UnityAds.initialize(this.getApplicationContext(), unityID, false, new IUnityAdsInitializationListener() {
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
                .build(this, flurryID);

        // Records the "pas" consent as granted with the current time before any StartApp ad can be
        // requested.
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                true);
        StartAppAd.disableSplash();
        setContentView(R.layout.activity_main);

        // The preferences file is named after the package; SettingsActivity opens the same file,
        // so keys are shared between the two screens.
        this.prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        this.settings = findViewById(R.id.settings);
        this.about = findViewById(R.id.about);
        this.share = findViewById(R.id.share);
        this.other = findViewById(R.id.other);
        this.start = findViewById(R.id.start);

        this.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "firstOpen" defaults to true, so the first tap opens the next screen directly.
                // The commit at the end of this handler then stores false, so later taps show the
                // rating dialog until "rate" becomes true.
                if (prefs.getBoolean("firstOpen", true)) {
                    startActivity(new Intent(getApplicationContext(), nextActivity));
                } else {
                    if (prefs.getBoolean("rate", false)) {
                        startActivity(new Intent(getApplicationContext(), nextActivity));
                    } else {
                        // Yes opens the store page without opening the next screen; No opens the
                        // next screen but leaves "rate" false, so the dialog comes back on the
                        // next tap.
                        new AlertDialog.Builder(c)
                                .setTitle("Rating request")
                                .setMessage("Please help us in development by rating our app on Google Play")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=" + c.getPackageName()));
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            ads();
                                        }
                                        // Runs whether or not the store could be opened, so a
                                        // failed attempt, which shows an ad instead, still stops
                                        // future rating requests.
                                        prefs.edit().putBoolean("rate", true).commit();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(getApplicationContext(), nextActivity));
                                    }
                                })
                                .show();
                    }
                }

                // Runs after every tap on every branch, so only the very first tap ever skips the
                // rating check.
                prefs.edit().putBoolean("firstOpen", false).commit();
            }
        });

        this.settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
            }
        });
        this.about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(c);
                    builder.setMessage("Application was made by group of developers - freelancers. We made it for fun!\n\nPlease take into account that application is available for free, so we earn only on advertisements. If you would like to help us - check offers from our advertisers and help us in developing new applications for you, always for free!");
                    builder.setTitle("ABOUT");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    ads();
                }
            }
        });
        this.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String appLink = "https://play.google.com/store/apps/details?id=" + c.getPackageName();
                    String title = MainActivity.this.getString(R.string.app_name);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                } catch (Exception e) {
                    ads();
                }
            }
        });

        this.other.setVisibility(View.GONE);
        // Without a connected network, or before `time`, no house ad is tried and the user only
        // gets a toast.
        if (isNetworkAvailable() && System.currentTimeMillis() > time) {
            // The dialog cannot be cancelled by the user, so it closes through the 5-second timer
            // or in the task's onPostExecute, whichever comes first. Each dismiss is wrapped so a
            // second dismiss, or one after the window is gone, is ignored.
            this.dialog = new ProgressDialog(c);
            this.dialog.setMessage("Loading...");
            this.dialog.setCancelable(false);
            this.dialog.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        MainActivity.this.dialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            }, 5000);

            // The argument is not read by doInBackground.
            new ShowFullscreenHouseAds().execute("");
        } else {
            Toast.makeText(c, "Turn on INTERNET to use all features", Toast.LENGTH_LONG).show();
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields null, which counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Uses getApplicationInfo and its enabled flag, so a disabled app counts as not installed; the
     * inner task's version only checks that the package exists.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packagename, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openBuiltInAds() {
        // With three entries the index is 0, 1 or 2; if that app is already installed nothing is
        // shown at all.
        this.offlineAdSelected = new Random().nextInt(ads_icons.length);

        if (!isPackageInstalled(ads_packages[this.offlineAdSelected])) {
            new CheckPackageOnline().execute(ads_packages[this.offlineAdSelected]);
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and overwrites the private file of that name. Any
     * failure, including a null bitmap, returns null instead of the name.
     */
    public String createImageFromBitmap(Bitmap bitmap, String fileName) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            try (FileOutputStream fo = openFileOutput(fileName, Context.MODE_PRIVATE)) {
                fo.write(bytes.toByteArray());
            }
        } catch (Exception e) {
            return null;
        }
        return fileName;
    }

    /**
     * doInBackground downloads and decides off the main thread, and onPostExecute acts on the main
     * thread. The fields carry the response and bitmaps between the two, and a result of true
     * means "use built-in ads".
     */
    public class ShowFullscreenHouseAds extends AsyncTask<String, Void, Boolean> {
        String response = null;
        private String packageName;
        private Bitmap promoBitmap;
        private Bitmap iconBitmap;

        private boolean isPackageInstalled(String packagename) {
            try {
                c.getPackageManager().getPackageInfo(packagename, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean useBuiltInAds = true;
            response = null;

            try {
                // The body arrives as one string because downloadUrl drops line breaks; the flag
                // is cleared only when the download succeeds.
                response = downloadUrl(new URL(housePrefix + "fullscreenad.html"));
                useBuiltInAds = false;
            } catch (Exception e) {
                useBuiltInAds = true;
            }

            try {
                // split takes a regex, so '?' is escaped: for "a.b?Title?Text" the package is
                // "a.b". When the download failed, response is null, this line throws, and the
                // empty catch lets the method return true.
                packageName = response.split("\\?")[0];
                // An already installed advertised app switches to built-in ads. Otherwise both
                // images are fetched, and either may come back null.
                if (isPackageInstalled(packageName)) {
                    useBuiltInAds = true;
                } else if (response != null && !isFinishing()) {
                    promoBitmap = this.getBitmapFromURL(housePrefix + "fullscreenad.jpg");
                    iconBitmap = this.getBitmapFromURL(housePrefix + "fullscreenad_icon_rectangle.jpg");
                }
            } catch (Exception | Error e) {

            }

            return useBuiltInAds;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {
                // Closes the loading dialog if the 5-second timer has not already done so.
                MainActivity.this.dialog.dismiss();
            } catch (Exception e) {

            }

            try {
                if (result) {
                    if (!isFinishing()) {
                        openBuiltInAds();
                    }
                } else if (response != null) {
                    if (!isFinishing()) {
                        Intent intent = new Intent(getApplicationContext(), AccountAds.class);
                        // Segments 0, 1 and 2 become package, title and description; a record with
                        // fewer than three segments throws here, and the outer catch drops the ad
                        // silently.
                        intent.putExtra("package", response.split("\\?")[0]);
                        intent.putExtra("title", response.split("\\?")[1]);
                        intent.putExtra("description", response.split("\\?")[2]);
                        // The files are written before AccountAds starts; since no icon or promo
                        // extras are sent, AccountAds reads these files. The returned names are
                        // not checked.
                        createImageFromBitmap(iconBitmap, "icon");
                        createImageFromBitmap(promoBitmap, "promo");
                        startActivity(intent);
                    }
                } else {
                    if (!isFinishing()) {
                        openBuiltInAds();
                    }
                }
            } catch (Exception | Error e) {

            }
        }

        /**
         * Decodes the response body into a bitmap and disconnects in the finally block; any
         * exception returns null, and undecodable data also yields null from BitmapFactory.
         */
        public Bitmap getBitmapFromURL(String src) {
            try {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Reads the body line by line and joins the lines with no separator, so "a\nb" becomes
         * "ab"; I/O errors propagate to doInBackground.
         */
        private String downloadUrl(URL toDownload) throws IOException {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(toDownload.openStream()))) {
                String ret = "";

                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    ret += inputLine;
                }

                return ret;
            }
        }
    }

    /**
     * Sends a GET for a package's store details page and returns the HTTP status code, or 0 when
     * the request fails.
     */
    private class CheckPackageOnline extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... args) {
            int response = 0;
            HttpURLConnection conn = null;
            try {
                // The store prefix can be overridden through the "storePrefix" system property;
                // the package name is appended directly.
                URL url = new URL(System.getProperty("storePrefix", "https://play.google.com/store/apps/details?id=") + args[0]);
                conn = (HttpURLConnection) url.openConnection();
                // The read timeout is 10 seconds and the connect timeout is 15 seconds, so a
                // stalled request ends in the catch and returns 0.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                response = conn.getResponseCode();
            } catch (Exception e) {

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only an exact 200 shows the ad, and a failure's 0 or any other status shows nothing.
            // The resource ids sent here are non-zero, so AccountAds uses setImageResource.
            if (result == 200) {
                Intent intent = new Intent(getApplicationContext(), AccountAds.class);
                intent.putExtra("package", ads_packages[offlineAdSelected]);
                intent.putExtra("title", ads_titles[offlineAdSelected]);
                intent.putExtra("description", ads_description[offlineAdSelected]);
                intent.putExtra("icon", ads_icons[offlineAdSelected]);
                intent.putExtra("promo", ads_promos[offlineAdSelected]);
                startActivity(intent);
            }
        }
    }
}
