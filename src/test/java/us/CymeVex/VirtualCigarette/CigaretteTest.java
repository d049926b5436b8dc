/*
 * Drives the cigarette screen with synthetic touches and a paused main looper whose clock the
 * tests move ahead. The tests check that the tobacco shrinks and the smoke shows only while the
 * cigarette is held. They also check that the two settings speed the burn and enlarge the smoke,
 * and that a burnt-out cigarette shows a toast and closes.
 */
package us.CymeVex.VirtualCigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CigaretteTest {

    private Cigarette open(String setting) {
        if (setting != null) {
            // This is written before the activity is built, because the screen reads its settings
            // only in onCreate; the file name is the app's package name, which is the name the
            // screen opens.
            RuntimeEnvironment.getApplication().getSharedPreferences("us.CymeVex.VirtualCigarette", Context.MODE_PRIVATE)
                    .edit().putBoolean(setting, true).commit();
        }
        return Robolectric.buildActivity(Cigarette.class).setup().get();
    }

    private void touch(Cigarette activity, int action) {
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent hands the event straight to the cigarette view and so to its touch
        // listener.
        activity.findViewById(R.id.cigarette).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Holds a finger on the cigarette for the given time and gives the tobacco's length. */
    private int hold(Cigarette activity, long millis) {
        touch(activity, MotionEvent.ACTION_DOWN);
        // idleFor moves the looper clock ahead and runs each delayed post as it falls due, so 1000
        // ms gives about ten burn ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return activity.findViewById(R.id.tobacco).getLayoutParams().height;
    }

    @Test
    public void burnsWhileHeldWithSmokeAndStopsWhenLifted() {
        Cigarette activity = open(null);
        View smoke = activity.findViewById(R.id.smoke);
        int whole = activity.findViewById(R.id.tobacco).getLayoutParams().height;
        assertEquals(View.INVISIBLE, smoke.getVisibility());

        int burnt = hold(activity, 1000);
        assertTrue(burnt < whole);
        assertEquals(View.VISIBLE, smoke.getVisibility());

        touch(activity, MotionEvent.ACTION_UP);
        // After lifting, the pending burn has been removed, so another second leaves the length
        // unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(burnt, activity.findViewById(R.id.tobacco).getLayoutParams().height);
        assertEquals(View.INVISIBLE, smoke.getVisibility());
    }

    @Test
    public void settingsBurnFasterAndMakeMoreSmoke() {
        Cigarette plain = open(null);
        int smoke = plain.findViewById(R.id.smoke).getLayoutParams().height;
        int normal = hold(plain, 1000);

        assertTrue(hold(open("faster"), 1000) < normal);
        assertEquals(2 * smoke, open("amount").findViewById(R.id.smoke).getLayoutParams().height);
    }

    @Test
    public void burntOutSaysSoAndCloses() {
        Cigarette activity = open(null);
        // Five seconds is 50 of the 100 steps, so some tobacco remains; the extra ten seconds
        // leave room for steps shortened by integer division.
        assertTrue(hold(activity, 5000) > 0);
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals("The cigarette is burnt out", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
