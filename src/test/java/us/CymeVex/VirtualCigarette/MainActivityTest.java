/*
 * Checks the main menu screen: its full-screen layout and ad setup at launch, and the offline
 * toast. It covers the start button, which opens the cigarette screen and, from the second press
 * until the user agrees, first asks for a rating. It also covers the fallback to an ad when rating
 * finds no store app, and the about and share buttons.
 */
package us.CymeVex.VirtualCigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idles first so that posted work can start its screen. Explicit intents are named by class
     * and others, such as the store link, by their data string, and each call takes one intent off
     * the queue.
     */
    private String nextStarted(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    /**
     * Start must already have been pressed once, since the rating dialog only comes up on a later
     * press.
     */
    private void answerRating(MainActivity activity, int button) {
        activity.findViewById(R.id.start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rating request", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsTheMenuFullScreenAndSetsUpTheAds() {
        MainActivity activity = launch();

        for (int id : new int[] {R.id.start, R.id.settings, R.id.about, R.id.share}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.other).getVisibility());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The stubbed ad SDK answers initialize and load synchronously, which is why these flags
        // can be checked right after setup.
        assertTrue(activity.unityReady && activity.unityReady2);
        assertEquals("Loading...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void offlineLaunchShowsTheToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        launch();

        assertEquals("Turn on INTERNET to use all features", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startOpensCigaretteThenAsksForRatingUntilGiven() {
        MainActivity activity = launch();
        String store = "market://details?id=us.CymeVex.VirtualCigarette";

        activity.findViewById(R.id.start).performClick();
        assertEquals(Cigarette.class.getName(), nextStarted(activity));

        // Declining still opens the cigarette screen.
        answerRating(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Cigarette.class.getName(), nextStarted(activity));

        answerRating(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(store, nextStarted(activity));
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("rate", false));

        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.start).performClick();
        // The latest dialog is still the one that was answered, so once rate is stored no new
        // rating request is shown.
        assertEquals(rating, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Cigarette.class.getName(), nextStarted(activity));
    }

    @Test
    public void ratingWithNoStoreShowsAnAdAndStillStoresRate() {
        MainActivity activity = launch();
        activity.findViewById(R.id.start).performClick();
        // From here on, starting an intent that nothing resolves throws, which stands for a device
        // without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        answerRating(activity, DialogInterface.BUTTON_POSITIVE);

        // The Unity stub logs the placement it would show, so this log line shows that an ad was
        // shown instead.
        assertTrue(ShadowLog.getLogsForTag("UnityAds").get(0).msg.contains("Interstitial_Android"));
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("rate", false));
    }

    @Test
    public void aboutShowsTheDialogThatOkCloses() {
        MainActivity activity = launch();

        activity.findViewById(R.id.about).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ABOUT", shadowOf(dialog).getTitle().toString());
        // Clicking the dialog's own button and then idling lets the dismissal run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOffersTheStoreLinkWithTheAppName() {
        MainActivity activity = launch();

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Virtual Cigarette", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=us.CymeVex.VirtualCigarette", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
