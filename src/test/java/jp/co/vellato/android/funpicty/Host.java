package jp.co.vellato.android.funpicty;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.model.SodaApp;
import jp.co.vellato.android.funpicty.service.ServiceHandler;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part in tests: runs the services that the app started, each on its worker
 * thread as Android does, and pumps the main looper until a condition holds.
 */
public class Host {

    /** One worker thread for each service, which handles its requests one at a time. */
    private static final Map<Class<?>, ExecutorService> WORKERS = new HashMap<>();

    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                final IntentService service = Robolectric.buildIntentService(cls, intent).create().get();
                final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                final Intent started = intent;
                WORKERS.computeIfAbsent(cls, c -> Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    return t;
                })).execute(() -> {
                    try {
                        handle.invoke(service, started);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Clears what the app keeps in statics between runs, and logs out. */
    public static void reset() {
        try {
            ParseUser.logOut();
            for (String[] f : new String[][] {{"jp.co.vellato.android.funpicty.service.ContentsManager", "sManager"},
                    {"jp.co.vellato.android.funpicty.FunpictyConfig$Setting", "sSetting"}}) {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        ServiceHandler.unregist();
        FunpictyConfig.selectIndex = 0;
        FunpictyConfig.SLID_MENU_TYPE = FunpictyConfig.MENU_TYPE_APP;
        FunpictyConfig.LIST_UI_PATTERN = FunpictyConfig.UI_TYPE_CARD;
        FunpictyConfig.DEBUG_MODE = true;
        FunpictyConfig.CurrentAppId = null;
    }

    /** Signs a new user up through the app's model and returns its user name. */
    public static String signUp() throws ParseException {
        String name = "user" + System.nanoTime();
        new FunpictyUser(name, PASSWORD, null).signUp();
        return name;
    }

    /** Ends the current user's session on the server while the app still holds it. */
    public static void expireSession() throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/logout").openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        con.setRequestProperty("X-Parse-Client-Key", "YOUR_PARSE_CLIENT_KEY");
        con.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
        if (con.getResponseCode() != 200) {
            throw new AssertionError("logout: " + con.getResponseCode());
        }
    }

    public static final String PASSWORD = "secret123";

    /** The current user posts a PNG picture for the app of appPackage, in that app's category. */
    public static PictureImage post(String caption, String appPackage) throws Exception {
        SodaApp app = ParseQuery.getQuery(SodaApp.class).whereEqualTo(SodaApp.PACKAGE_NAME, appPackage).getFirst();
        PictureImage p = new PictureImage();
        p.setImageFile(new ParseFile("pic.png", Files.readAllBytes(Paths.get("src/main/res/drawable/profile_image.png"))));
        p.setCaption(caption);
        p.setApplication(app);
        p.setCategory(app.getCategory());
        p.setAuthor(ParseUser.getCurrentUser());
        p.setFileType("png");
        p.setLikeCount(0);
        p.setCommentCount(0);
        p.save();
        return p;
    }

    /** Pumps the main looper (running started services) until done says true, for 20 s at most. */
    public static void await(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                runStartedServices();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }
}
