/*
 * Checks app start-up: the Application named by the manifest and what it sets up,
 * BrowserActivity's tabs and menu once ContentsManager's fetch succeeds, and the sign-up flag on a
 * first run. Host.reset runs before each test.
 */
package jp.co.vellato.android.funpicty;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.parse.ParseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.vellato.android.funpicty.model.SodaApp;
import jp.co.vellato.android.funpicty.service.ContentsManager;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /** The manifest's Application sets the app up; the launcher shows both tabs and fills them. */
    @Test
    public void startsFromTheManifestAndFetches() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FunpictyApp);
        assertNotNull(FunpictyApp.sRequestQueue);
        // The limit is 5 MiB, that is 5242880. VolleyCache counts each bitmap as row bytes times
        // height, so this is a byte budget.
        assertEquals(5 * 1024 * 1024, FunpictyApp.imageCache.maxSize());
        // Creating by class name must return the SodaApp subclass, which shows the subclass is
        // registered with Parse.
        assertTrue(ParseObject.create("SodaApp") instanceof SodaApp);

        final BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(2, host.getTabWidget().getTabCount());
        // The fetch runs in the background; both the state and the app list must be set before the
        // menu is read.
        Host.await(() -> ContentsManager.getInstance().getFetchState() == ContentsManager.FetchState.LoadSuccess
                && ContentsManager.getInstance().getApps() != null);
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // Menu position 0 is the "All" entry.
        assertEquals("All", ((SodaApp) menu.getAdapter().getItem(0)).getAppName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browser_changeButton).getVisibility());
    }

    /** On a first run the start returns early with no user; with a logged-in user it marks sign-up complete. */
    @Test
    public void firstRunMarksSignUpOnlyForALoggedInUser() throws Exception {
        FunpictyApp app = (FunpictyApp) RuntimeEnvironment.getApplication();
        FunpictyConfig.Setting setting = FunpictyConfig.Setting.getInstance(app);
        // No stored version marks a first run, and nothing has set the sign-up flag yet.
        assertEquals(FunpictyConfig.Setting.UNDEFINED_VERSION, setting.getCurrentAppVersion());
        assertFalse(setting.isSignupComplete());
        Host.signUp();
        // Robolectric already ran onCreate with no user when it created the application; calling
        // it again with a logged-in user is what sets the flag.
        app.onCreate();
        assertTrue(setting.isSignupComplete());
    }
}
