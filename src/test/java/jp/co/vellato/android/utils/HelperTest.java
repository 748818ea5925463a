/*
 * Tests the helper classes in jp.co.vellato.android.utils, one area per test. Bitmaps are checked
 * by size and by pixel colour, which native graphics mode makes real. Files go to fresh temporary
 * folders and the HTTP checks run against a local JDK HttpServer, so no test reads another's
 * output. The image loader test uses FunpictyApp's request queue and image cache and fetches an
 * icon URL from the seeded apps, so it depends on the same server data as the funpicty tests.
 */
package jp.co.vellato.android.utils;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipFile;

import jp.co.vellato.android.funpicty.FunpictyApp;
import jp.co.vellato.android.funpicty.Host;
import jp.co.vellato.android.funpicty.R;
import jp.co.vellato.android.funpicty.model.SodaApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The helper code in jp.co.vellato.android.utils. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelperTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity from
     * this initializer.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A one-colour bitmap, so any pixel checked later has a known colour.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Put, get, delete, evicting the eldest past maxEntry, rebuilding from the folder, clearing. */
    @Test
    public void imageCache() throws Exception {
        String dir = Files.createTempDirectory("cache").toString();
        ImageCache cache = new ImageCache(dir, 2);
        cache.putImage("a", solid(4, 4, Color.RED));
        cache.putImage("b", solid(4, 4, Color.GREEN));
        cache.putImage("c", solid(6, 6, Color.BLUE));
        // With maxEntry 2, putting c evicts a, the eldest, and its file goes too, as the next
        // checks show.
        assertEquals(2, cache.getSize());
        assertFalse(cache.hasImage("a"));
        assertFalse(new File(dir, "a").exists());
        assertEquals(Color.BLUE, cache.getImage("c").getPixel(0, 0));
        assertTrue(cache.deleteImage("b"));
        assertNull(cache.getImage("b"));

        // The true flag rebuilds the cache from the files in the folder: c comes back 6 wide, b
        // stays gone after deleteImage.
        ImageCache rebuilt = new ImageCache(dir, true);
        assertEquals(6, rebuilt.getImage("c").getWidth());
        rebuilt.clearCache();
        assertEquals(0, rebuilt.getSize());
        // clearCache empties both the entries and the folder.
        assertEquals(0, new File(dir).list().length);
    }

    /** The listeners set the loaded image (fading in), hide the progress bar, or show the loading, then the error image. */
    @Test
    public void imageLoaderListeners() throws Exception {
        String url = SodaApp.fetchFunpictyApps().get(0).getIconUrl();
        ImageLoaderEx loader = new ImageLoaderEx(FunpictyApp.sRequestQueue, FunpictyApp.imageCache);
        ImageView view = new ImageView(activity);
        ProgressBar progress = new ProgressBar(activity);
        loader.get(url, ImageLoaderEx.getImageListener(view, progress, R.drawable.loading, true));
        Host.await(() -> view.getDrawable() != null);
        // 48 is the seeded icon's width; the progress bar is hidden once the image is set.
        assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        ImageView cached = new ImageView(activity);
        loader.get(url, ImageLoaderEx.getImageListener(cached, progress, R.drawable.loading, true));
        // No await here: the second request for the same URL sets the image at once from the cache
        // and still applies the fade-in AlphaAnimation.
        assertTrue(cached.getAnimation() instanceof AlphaAnimation);

        ImageView broken = new ImageView(activity);
        loader.get(url + "-missing", ImageLoaderEx.getImageListener(broken, R.drawable.loading, R.drawable.icon_user));
        // The loading image is set as soon as the request starts, and the error image replaces it
        // once the failed request ends.
        assertEquals(R.drawable.loading, shadowOf(broken.getDrawable()).getCreatedFromResId());
        Host.await(() -> shadowOf(broken.getDrawable()).getCreatedFromResId() == R.drawable.icon_user);
    }

    /** Copy, zip, text and bytes, bitmaps, suffix, delete a folder, database copy, content URI path. */
    @Test
    public void fileEx() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        String text = new File(dir, "a.txt").getPath();
        // writeText returns true on success, and readText returns the text unchanged, line breaks
        // included.
        assertTrue(FileEx.writeText(text, "hello\nfunpicty\n"));
        assertEquals("hello\nfunpicty\n", FileEx.readText(text));
        FileEx.copyFile(text, new File(dir, "b.txt").getPath());
        FileEx.writeByteArray(new byte[] {1, 2, 3}, new File(dir, "c.bin").getPath());
        assertArrayEquals(new byte[] {1, 2, 3}, FileEx.readByteArray(new File(dir, "c.bin")));
        FileEx.writeBitmapAsJpeg(solid(8, 5, Color.RED), new File(dir, "d.jpg").getPath(), 90);
        FileEx.writeBitmapAsPng(solid(3, 7, Color.RED), new File(dir, "e.png").getPath());
        // The sizes read back, 8 wide and 7 high, show that each format wrote the bitmap it was
        // given.
        assertEquals(8, BitmapFactory.decodeFile(new File(dir, "d.jpg").getPath()).getWidth());
        assertEquals(7, BitmapFactory.decodeFile(new File(dir, "e.png").getPath()).getHeight());

        File zip = File.createTempFile("archive", ".zip");
        assertTrue(FileEx.createZipArchive(dir.getPath(), zip.getPath()));
        try (ZipFile z = new ZipFile(zip)) {
            // Five entries are the five files written above, a.txt, b.txt, c.bin, d.jpg and e.png,
            // and each entry path starts with the folder's own name.
            assertEquals(5, z.size());
            assertNotNull(z.getEntry(dir.getName() + "/b.txt"));
        }
        // The suffix is the text after the last dot, so "a.tar.gz" gives "gz"; a name without a
        // dot and null both give null.
        assertEquals("gz", FileEx.getSuffix("a.tar.gz"));
        assertNull(FileEx.getSuffix("noext"));
        assertNull(FileEx.getSuffix(null));
        assertTrue(FileEx.deleteDir(dir));
        assertFalse(dir.exists());

        // Creating a table makes sure the database file exists before it is copied; the copy must
        // match it byte for byte in length.
        activity.openOrCreateDatabase("copy.db", 0, null).execSQL("create table t (x integer)");
        File copy = File.createTempFile("copy", ".db");
        assertTrue(FileEx.copyDBFile(activity, "copy.db", copy.getPath()));
        assertEquals(activity.getDatabasePath("copy.db").length(), copy.length());

        // Registers Images under the authority media.test, so the content URI below resolves to
        // it.
        Robolectric.setupContentProvider(Images.class, "media.test");
        assertEquals("/sdcard/pic.jpg", FileEx.getLocalPathFromURI(Uri.parse("content://media.test/images/1"), activity));
    }

    /** A media provider that knows one image's file path. */
    public static class Images extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            // The row has one value, so the caller's projection has to name exactly one column,
            // the one holding the file path.
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] {"/sdcard/pic.jpg"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** GET and POST as text in its charset or bytes, keeping the cookie between calls; an error status throws. */
    @Test
    public void httpClientKeepsTheCookie() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // Each response echoes the method, the Cookie header (null when absent) and the
            // request body, plus a fixed line. It is encoded in Shift_JIS for /sjis and UTF-8
            // otherwise, /login sets the session cookie and /missing answers 404.
            byte[] body = (exchange.getRequestMethod() + " " + cookie + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\n写真")
                    .getBytes(path.equals("/sjis") ? "Shift_JIS" : "UTF-8");
            if (path.equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=abc");
            }
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            HttpClientEx http = new HttpClientEx();
            // The first GET sends no cookie, so the echo shows "null"; the cookie set by /login is
            // stored for the calls that follow.
            assertEquals("GET null \n写真", http.getRequest(base + "/login"));
            assertEquals("session=abc", http.getCookie());
            // Form data is sent as name=value pairs, each followed by "&".
            assertEquals("POST session=abc name=mika&\n写真", http.postRequest(base + "/", Collections.singletonMap("name", "mika")));
            // Values are URL-encoded as UTF-8: a space becomes "+", "&" becomes %26, "=" becomes
            // %3D and the kanji becomes three %-escaped bytes.
            assertEquals("POST session=abc name=mika+%26+%E5%86%99%3D1&\n写真", http.postRequest(base + "/", Collections.singletonMap("name", "mika & 写=1")));
            // The body is Shift_JIS here; reading it back with the charset argument gives the same
            // text as the UTF-8 calls.
            assertEquals("GET session=abc \n写真", http.getRequest(base + "/sjis", null, "Shift_JIS"));
            assertEquals("GET session=abc \n写真", new String(http.getByteRequest(base + "/", null), StandardCharsets.UTF_8));
            assertEquals("session=abc", http.getCookie());
            assertEquals(200, http.getLastStatusCode());
            try {
                http.getRequest(base + "/missing");
                fail();
            } catch (IOException expected) {
                assertEquals(404, http.getLastStatusCode());
            }
        } finally {
            server.stop(0);
        }
    }

    /** Sampled decode, rotate, scale, square and save. */
    @Test
    public void bitmapEx() throws Exception {
        Bitmap layer = BitmapEx.decodeSampleSizedResouce(activity, R.drawable.ghost_01, 40, 50);
        // A 40 by 50 request on ghost_01 gives 45 by 60, not the exact size asked for.
        assertEquals(45, layer.getWidth());
        assertEquals(60, layer.getHeight());
        Bitmap rotated = BitmapEx.rotateBitmap(layer, 90);
        // A 90 degree turn swaps the sides, so the 60 high layer becomes 60 wide.
        assertEquals(60, rotated.getWidth());
        assertNull(BitmapEx.rotateBitmap(null, 90));
        // 90 is 45 times 2, so of the two factors it is 2f that scales the width.
        assertEquals(90, BitmapEx.createScaleBitmap(1.5f, 2f, layer).getWidth());
        // A 30 by 10 source becomes a 16 by 16 square.
        Bitmap square = BitmapEx.createSquareBitmap(solid(30, 10, Color.BLUE), 16);
        assertEquals(16, square.getWidth());
        assertEquals(16, square.getHeight());
        File file = File.createTempFile("saved", ".png");
        BitmapEx.saveBitmap(file.getPath(), square, 100);
        assertEquals(16, BitmapEx.decodeSampleSizedFile(file.getPath(), 16, 16).getWidth());
        // A 16 pixel file asked for at 5 by 5 comes back 8 wide: halved once and not below the
        // request.
        assertEquals(8, BitmapEx.decodeSampleSizedFile(file.getPath(), 5, 5).getWidth());
    }

    /** The badge draws its circle, and over a bitmap keeps the picture and adds the badge top right. */
    @Test
    public void badgeDrawable() {
        BadgeDrawable badge = new BadgeDrawable(activity);
        badge.setText("5");
        Bitmap own = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        badge.setBounds(0, 0, 36, 36);
        badge.draw(new Canvas(own));
        // In a 36 by 36 box, the point (18, 4) near the top centre lies in the red circle, while
        // the corner (0, 0) lies outside it and stays transparent.
        assertEquals(Color.RED, own.getPixel(18, 4));
        assertEquals(Color.TRANSPARENT, own.getPixel(0, 0));

        Bitmap over = badge.getBitmapDrawable(activity.getResources(), solid(90, 90, Color.BLUE)).getBitmap();
        // As in the horrorcamera test, the base keeps its colour at the bottom left and the badge
        // covers the top right.
        assertEquals(Color.BLUE, over.getPixel(5, 80));
        assertEquals(Color.RED, over.getPixel(60, 12));
    }

    /** The floating window shows its view and dismisses; UIHelper toasts and converts dip; Logger logs only when on. */
    @Test
    public void floatingWindowUiHelperAndLogger() {
        TextView content = new TextView(activity);
        FloatingWindow window = new FloatingWindow(activity, content);
        // The decor view serves as the anchor; after show the content counts as shown, and after
        // dismiss it does not.
        window.show(activity.getWindow().getDecorView());
        assertTrue(content.isShown());
        window.dismiss();
        assertFalse(content.isShown());

        UIHelper helper = new UIHelper(activity);
        helper.showToast("saved", Toast.LENGTH_LONG);
        Host.await(() -> true);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // A duration other than Toast's own constants, such as 5, is rejected.
        assertThrows(IllegalArgumentException.class, () -> helper.showToast("x", 5));
        // Robolectric's default density scales 1 to 1, so 10 dip gives 10 pixels.
        assertEquals(10, helper.getPixelFromDip(10));

        // tag and logDebug are static, so these settings stay in place for any later test in the
        // same JVM.
        Logger.tag = "helpertest";
        Logger.logDebug = false;
        Logger.d("hidden");
        assertTrue(ShadowLog.getLogsForTag("helpertest").isEmpty());
        Logger.logDebug = true;
        Logger.w("shown");
        // Each message gets the caller's file name and line number as "(HelperTest.java:N) : " in
        // front of it.
        assertTrue(ShadowLog.getLogsForTag("helpertest").get(0).msg.matches("\\(HelperTest\\.java:\\d+\\) : shown"));
    }
}
