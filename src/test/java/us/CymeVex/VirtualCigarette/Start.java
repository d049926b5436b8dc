/*
 * Walks the app the way a user launch would. Every screen started during a 50-round loop of idling
 * the main looper is built too, and dialogs and toasts are printed as they turn up. At the end the
 * log is dumped, and screens still open are drawn into PNG files. Intents without a target class,
 * such as store links, are only printed.
 */
package us.CymeVex.VirtualCigarette;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, left out of the test run: launches the manifest's launcher activity under
 * Robolectric as Android would, runs the main looper for a bounded while, prints the texts on
 * screen and the log lines, and writes a PNG of each screen then open to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    /**
     * Every screen built, in launch order, so that the last loop can draw those not finishing.
     */
    private final List<Activity> screens = new ArrayList<>();
    /**
     * The dialog printed last, compared by identity so that each dialog is printed once.
     */
    private Dialog dialog;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Fifty rounds with 100 ms sleeps bound the waiting to about 5 s; a round that opened a
        // screen skips its sleep.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            news();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
            } else {
                Thread.sleep(100);
            }
        }
        ShadowLog.getLogs().forEach(log -> System.out.println("log " + log.tag + ": " + log.msg));
        for (Activity screen : screens) {
            if (!screen.isFinishing()) {
                View view = screen.getWindow().getDecorView();
                // The decor view must have been laid out, since createBitmap throws on a zero
                // width or height.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                // The target directory must exist, or opening the stream fails.
                String file = "target/" + screen.getClass().getSimpleName() + ".png";
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot " + file);
            }
        }
    }

    private void open(Intent intent) throws Exception {
        // Implicit intents such as a store link or a share chooser have no class to build.
        if (intent.getComponent() == null) {
            System.out.println("Intent " + intent);
            return;
        }
        // asSubclass fails at once if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        screens.add(screen);
        print(type.getSimpleName(), screen.getWindow().getDecorView());
        news();
    }

    /** Prints a dialog that has come up since the last look, even if closed by now, and the latest toast. */
    private void news() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != this.dialog) {
            this.dialog = dialog;
            print("Dialog", dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            // Resetting clears the latest toast so that the same toast is not printed again next
            // round.
            ShadowToast.reset();
        }
    }

    private void print(String screen, View view) {
        // A view that is not visible hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(screen + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(screen, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
