/*
 * Serves a 24x16 PNG from a local HTTP server that counts requests, then checks where ImageLoader2
 * takes each image from. The first display downloads it and writes the given cache file. A repeat
 * display is answered synchronously from memory. After the memory cache is cleared, it is read
 * from the file. A URL shown without a file is downloaded once and later read from the loader's
 * own disk cache. The request count proves which source was used.
 */
package app.imageloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoader2Test {

    @Test
    public void showsAnImageFromTheServerThenFromMemoryOrItsCacheFile() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port and backlog 0 takes the default; binding to
        // loopback keeps the server local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Contexts match on the URI path, so the later ?size=small URL reaches this same handler
        // and counts as a request.
        server.createContext("/covers/12.png", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/covers/12.png";
            Application app = RuntimeEnvironment.getApplication();
            ImageLoader2 loader = ImageLoader2.getInstance(app);
            File file = new File(app.getCacheDir(), "covers/12.png");
            ImageView first = new ImageView(app);
            Bitmap bitmap = displayAndWait(loader, url, first, file);
            assertNotNull(bitmap);
            assertEquals(24, bitmap.getWidth());
            assertEquals(16, bitmap.getHeight());
            assertSame(bitmap, ((BitmapDrawable) first.getDrawable()).getBitmap());
            assertEquals(1, requests.get());
            // The cache file holds exactly the served bytes: 24x16 PNG size equals file length.
            assertEquals(png.size(), file.length());

            // without a cache file: from memory
            ImageView second = new ImageView(app);
            // No callback and no looper idling: the drawable is already set when display returns,
            // which only a memory hit allows.
            loader.display(url, second, 0, 0, null, null);
            assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
            assertEquals(1, requests.get());

            // from the given cache file once memory has dropped it
            ImageLoader2.getMemoryCache().evictAll();
            ImageView third = new ImageView(app);
            Bitmap fromFile = displayAndWait(loader, url, third, file);
            assertEquals(24, fromFile.getWidth());
            assertSame(fromFile, ((BitmapDrawable) third.getDrawable()).getBitmap());
            assertEquals(1, requests.get());

            // without a cache file a download goes to the disk cache, read back once memory drops it
            String small = url + "?size=small";
            assertNotNull(displayAndWait(loader, small, new ImageView(app), null));
            ImageLoader2.getMemoryCache().evictAll();
            assertNotNull(displayAndWait(loader, small, new ImageView(app), null));
            // Two requests in total: one for the first URL and one for the small variant; the
            // second small display came from disk.
            assertEquals(2, requests.get());
        } finally {
            // Stops with no delay so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Starts display with a callback that records the bitmap, then polls for up to 10 s. Each 20
     * ms it idles the main looper so callbacks posted to the main thread run; it returns null on
     * timeout.
     */
    private static Bitmap displayAndWait(ImageLoader2 loader, String url, ImageView view, File file) throws InterruptedException {
        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        loader.display(url, view, 0, 0, file, loaded::set);
        for (long end = System.currentTimeMillis() + 10000; loaded.get() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loaded.get();
    }
}
