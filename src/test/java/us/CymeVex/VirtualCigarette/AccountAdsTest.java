/*
 * Checks the ad screen, which is driven by intent extras. A built-in ad with resource ids for its
 * images shows its texts. Its install button opens the store app link or, when that cannot start,
 * the web store link, and its close button finishes the screen. Intents that lack the image
 * extras, or all extras, make the screen finish at once.
 */
package us.CymeVex.VirtualCigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAdsTest {

    /**
     * setup runs create, start and resume, so the screen is fully shown before any assertion.
     */
    private AccountAds open(Intent intent) {
        return Robolectric.buildActivity(AccountAds.class, intent).setup().get();
    }

    private Intent builtInAd() {
        return new Intent(RuntimeEnvironment.getApplication(), AccountAds.class)
                .putExtra("package", "us.B3S.Thermometer")
                .putExtra("title", "Thermometer")
                .putExtra("description", "Measure it")
                .putExtra("icon", R.drawable.thermometer_icon)
                .putExtra("promo", R.drawable.thermometer_promo);
    }

    @Test
    public void showsTheAdAndInstallOpensTheStore() {
        AccountAds activity = open(builtInAd());
        assertFalse(activity.isFinishing());
        assertEquals("Thermometer", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Measure it", ((TextView) activity.findViewById(R.id.description)).getText().toString());

        activity.findViewById(R.id.install).performClick();
        assertEquals("market://details?id=us.B3S.Thermometer", shadowOf(activity).getNextStartedActivity().getDataString());

        String web = "https://play.google.com/store/apps/details?id=us.B3S.Thermometer";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered only for the web link, so the market link still has no handler.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checks on, starting an intent that nothing resolves throws, so this second
        // click is expected to fall back to the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.install).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutExtrasOrImageFiles() {
        // Texts alone, with no icon or promo extras and no image files saved, are expected to
        // close the screen.
        Intent houseAd = new Intent(RuntimeEnvironment.getApplication(), AccountAds.class)
                .putExtra("package", "com.example.app")
                .putExtra("title", "Title")
                .putExtra("description", "Description");
        assertTrue(open(houseAd).isFinishing());
        assertTrue(open(new Intent(RuntimeEnvironment.getApplication(), AccountAds.class)).isFinishing());
    }
}
