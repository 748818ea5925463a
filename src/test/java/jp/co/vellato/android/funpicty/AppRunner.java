/*
 * Runs as a single JUnit test on a 360x640dp screen with native graphics. It resolves the activity
 * from system properties and builds it with Robolectric, then waits in two time-limited windows.
 * After that it draws the decor view into a bitmap, writes it out, and walks the view tree
 * printing texts, list rows and the next started activity, if any.
 */
package jp.co.vellato.android.funpicty;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.co.vellato.android.funpicty.service.ContentsManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): plays Android's part for the app. It starts the manifest's Application
 * and its launcher Activity, or -Dactivity=NAME with -Dextras=key=value,..., as a caller would;
 * lets the first fetch finish, saves the screen to target/screen.png and prints what it lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppRunner {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        // Without -Dactivity the manifest's launcher is used. A name with no dot is taken as
        // relative to the app package, so -Dactivity=BrowserActivity becomes the package name plus
        // ".BrowserActivity".
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.contains(".") ? name : app.getPackageName() + "." + name);
        // Each comma-separated item is split at its first '=', so "a=b=c" gives key "a" and value
        // "b=c". With no property the split yields one empty item. Items with no '=' or starting
        // with it (eq <= 0) are skipped. All values go in as strings.
        for (String extra : System.getProperty("extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        // The class is loaded by name so Robolectric can build exactly that Activity subclass with
        // the intent.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();

        // Waits until the fetch has left NotFinish and messages are loaded, or until 8 seconds
        // pass; the run continues either way.
        long end = System.currentTimeMillis() + 8000;
        Host.await(() -> System.currentTimeMillis() > end
                || ContentsManager.getInstance().getFetchState() != ContentsManager.FetchState.NotFinish
                && ContentsManager.getInstance().getMessages() != null);
        // A further 2 seconds are always waited so images can arrive before the screen is drawn.
        long images = System.currentTimeMillis() + 2000;
        Host.await(() -> System.currentTimeMillis() > images);

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== " + activity.getClass().getSimpleName() + " (saved target/screen.png)");
        if (activity instanceof SherlockFragmentActivity) {
            System.out.println("title: " + ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle());
        }
        print(root, "");
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("started: " + next.getComponent().getShortClassName());
        }
    }

    /** Prints the texts on screen, and every item of every list (the closed slide menu too). */
    private static void print(View v, String indent) {
        // A list with an adapter is printed through the adapter, so off-screen rows and lists
        // inside hidden views, such as the closed slide menu, are listed too; the list's own
        // children are not visited.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            System.out.println(indent + "list " + v.getResources().getResourceEntryName(v.getId())
                    + (v.isShown() ? "" : " (hidden)") + ":");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                // Each row is built fresh with getView and no convert view.
                texts(list.getAdapter().getView(i, null, list), row);
                System.out.println(indent + "  - " + row.toString().trim());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        } else if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            // Only texts that are shown and non-empty are printed.
            System.out.println(indent + ((TextView) v).getText());
        }
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        } else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            // Rows from getView are not attached to a window, so isShown would be false for them;
            // visibility is checked instead. The trailing " | " is trimmed when the row is
            // printed.
            out.append(((TextView) v).getText()).append(" | ");
        }
    }
}
