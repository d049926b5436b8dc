/*
 * Checks the settings screen. Its checkboxes start from the package-named preferences and write
 * back to them. Every change shows an interstitial, chosen by which Unity placements are ready,
 * with StartApp as the last choice. Its start button closes the screen.
 */
package us.CymeVex.VirtualCigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * This is the same preferences file that the app opens under its package name, so what is
     * written here is what the screen reads.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("us.CymeVex.VirtualCigarette", Context.MODE_PRIVATE);

    /**
     * Scans every log line for the newest ad message from either ad stub; call it only after one
     * was logged, since otherwise last stays null.
     */
    private String lastAd() {
        ShadowLog.LogItem last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("would show")) {
                last = item;
            }
        }
        return last.msg;
    }

    @Test
    public void restoresSavesShowsAnAdAndCloses() {
        prefs.edit().putBoolean("amount", true).commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox amount = activity.findViewById(R.id.amount);
        CheckBox faster = activity.findViewById(R.id.faster);
        assertTrue(amount.isChecked());
        assertFalse(faster.isChecked());
        // Opening the screen alone shows no ad.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.startsWith("would show")));

        faster.performClick();
        assertTrue(prefs.getBoolean("faster", false));
        assertEquals("would show Unity placement Interstitial_Android", lastAd());
        amount.performClick();
        assertFalse(prefs.getBoolean("amount", true));

        activity.findViewById(R.id.start).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsFallBackToTheSecondPlacementThenStartApp() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox faster = activity.findViewById(R.id.faster);

        // The ready flags are set straight on the activity after setup, so the next change finds
        // the first placement unavailable.
        activity.unityReady = false;
        faster.performClick();
        assertEquals("would show Unity placement Android_Interstitial", lastAd());

        activity.unityReady2 = false;
        faster.performClick();
        assertEquals("would show a StartApp interstitial", lastAd());
    }
}
