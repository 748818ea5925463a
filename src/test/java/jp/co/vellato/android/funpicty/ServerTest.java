/*
 * Signs a new account up, logs it out and back in by name and Host.PASSWORD, then reads the seeded
 * apps and categories through the app's model classes. Host.reset runs before each test, so the
 * asserted counts are checked against the seed alone.
 */
package jp.co.vellato.android.funpicty;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.vellato.android.funpicty.model.ContentsCategory;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.SodaApp;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /** Sign up, log in, and read what the seed holds, through the app's Parse setup. */
    @Test
    public void signsUpLogsInAndReadsTheSeed() throws Exception {
        String name = Host.signUp();
        assertTrue(FunpictyUser.isLogined());
        // Logging out first means the username check below can only pass if FunpictyUser.login set
        // the current user again.
        ParseUser.logOut();
        FunpictyUser.login(name, Host.PASSWORD);
        assertEquals(name, FunpictyUser.getCurrentUser().getParseUser().getUsername());

        List<SodaApp> apps = SodaApp.fetchFunpictyApps();
        // Two published apps and three categories are what the seed holds; any leftover post or
        // app from another run would change these counts.
        assertEquals(2, apps.size());
        for (SodaApp app : apps) {
            assertTrue(app.isPublished());
            assertNotNull(app.getIconUrl());
            assertNotNull(app.getCategory().getCategoryName());
        }
        List<ContentsCategory> categories = ContentsCategory.fetchAllCategory();
        assertEquals(3, categories.size());
    }
}
