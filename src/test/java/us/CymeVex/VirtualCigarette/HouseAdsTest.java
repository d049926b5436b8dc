/*
 * Runs the launcher screen against a local HTTP server that serves files under stubs/web, and
 * checks which ad screen the app opens. The house ad's package and texts come from the house file,
 * with icon and promo images that the app has saved. Once the house app is installed, a built-in
 * ad from MainActivity's parallel arrays is expected instead, or no screen at all when the store
 * page is down.
 */
package us.CymeVex.VirtualCigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The house ad and the built-in ads, fetched from stubs/web on the loopback port that housePrefix names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HouseAdsTest {

    private HttpServer server;
    /**
     * Turning this off makes every path under /store/ answer 404, as a store page that is gone
     * would.
     */
    private boolean storeLive = true;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(MainActivity.housePrefix).getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File("stubs/web" + path);
            // Missing files get no body and so a 404, and so do store paths while the store is
            // off.
            byte[] body = file.isFile() && (storeLive || !path.startsWith("/store/")) ? Files.readAllBytes(file.toPath()) : null;
            // A length of -1 sends no body at all, whereas 0 would announce a chunked body of any
            // length, so an empty file is sent with -1.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Launches the app and runs its main looper until it starts another screen, for 3 s at most. */
    private Intent launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 30; i++) {
            // Sleeping between idles lets replies from the server thread arrive, because idle runs
            // only what the main looper already holds.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private String[] houseAd() throws Exception {
        // The file holds package, title and description joined by question marks; for example,
        // "a.b?T?D" gives three parts, and trim drops a trailing newline.
        return new String(Files.readAllBytes(Paths.get("stubs/web/house/fullscreenad.html"))).trim().split("\\?");
    }

    private Bitmap shown(AccountAds screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void houseAdOpensAccountAdsWithItsTextsAndSavedImages() throws Exception {
        String[] ad = houseAd();
        Intent intent = launch();
        assertEquals(AccountAds.class.getName(), intent.getComponent().getClassName());
        assertEquals(ad[0], intent.getStringExtra("package"));

        AccountAds screen = Robolectric.buildActivity(AccountAds.class, intent).setup().get();
        assertEquals(ad[1], ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(ad[2], ((TextView) screen.findViewById(R.id.description)).getText().toString());
        // Native graphics mode decodes images for real, so these widths are those of actual
        // bitmaps.
        assertEquals(64, shown(screen, R.id.icon).getWidth());
        assertEquals(160, shown(screen, R.id.promo).getWidth());
    }

    @Test
    public void installedHouseAppGivesABuiltInAdIfItsStorePageIsLive() throws Exception {
        PackageInfo house = new PackageInfo();
        house.packageName = houseAd()[0];
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(house);

        Intent intent = launch();
        // indexOf gives -1 for a package that is not in the list, and the array reads below would
        // then throw.
        int index = Arrays.asList(MainActivity.ads_packages).indexOf(intent.getStringExtra("package"));
        assertEquals(MainActivity.ads_titles[index], intent.getStringExtra("title"));
        assertEquals(MainActivity.ads_description[index], intent.getStringExtra("description"));
        assertEquals(MainActivity.ads_icons[index], intent.getIntExtra("icon", 0));
        assertEquals(MainActivity.ads_promos[index], intent.getIntExtra("promo", 0));

        // The second launch builds a fresh MainActivity in the same test, now with the store page
        // unreachable, and no screen may start within the 3 s.
        storeLive = false;
        assertNull(launch());
    }
}
