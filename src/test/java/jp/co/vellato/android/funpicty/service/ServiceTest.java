/*
 * Starts FecthBackgroundService through startService with Bundle extras and checks what lands in
 * the ContentsManager singleton, which the screens read. Each request test signs up, posts
 * pictures under an app package through Host, starts a fetch, then waits in Host.await for the
 * manager list it expects to fill. A list is set to null before a repeat fetch so that the wait
 * only ends once new data arrives. The remaining tests call the manager directly: getFetchState's
 * rules over the last-error map and the three required lists, the setters' copy, keep-old-on-null
 * and "All"-first behaviour, and the lookups.
 */
package jp.co.vellato.android.funpicty.service;

import android.content.Intent;
import android.os.Bundle;

import com.parse.ParseException;
import com.parse.ParseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.vellato.android.funpicty.FunpictyConfig;
import jp.co.vellato.android.funpicty.Host;
import jp.co.vellato.android.funpicty.model.ContentsCategory;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.model.SodaApp;

import static org.junit.Assert.*;

/** The fetch service's requests and the ContentsManager rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Shared singleton; Host.reset in setUp comes first, so the tests below find its lists null
     * and its error map empty.
     */
    private ContentsManager manager;

    @Before
    public void setUp() {
        Host.reset();
        manager = ContentsManager.getInstance();
    }

    /**
     * A null extras bundle asks for the full fetch; a bundle carries the request keys, such as an
     * app id, a category id, picture-only or my-post-only.
     */
    private static void fetch(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FecthBackgroundService.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        RuntimeEnvironment.getApplication().startService(intent);
    }

    /**
     * Matches by object id rather than by reference, because fetched pictures are separate objects
     * from the ones returned by Host.post.
     */
    private static boolean contains(List<PictureImage> list, PictureImage p) {
        for (PictureImage i : list) {
            if (i.getObjectId().equals(p.getObjectId())) {
                return true;
            }
        }
        return false;
    }

    /** The full fetch loads everything with "All" first; an app request reloads the pictures of that app only. */
    @Test
    public void fullFetchThenAppRequest() throws Exception {
        Host.signUp();
        PictureImage mine = Host.post("service app", "jp.co.vellato.android.funpicty");
        PictureImage other = Host.post("service other", "jp.co.vellato.android.horrorcamera");
        fetch(null);
        // The three extra null checks keep the wait going until the apps, likes and messages have
        // arrived as well, not just the lists that getFetchState needs.
        Host.await(() -> manager.getFetchState() == ContentsManager.FetchState.LoadSuccess
                && manager.getApps() != null && manager.getMyLikes() != null && manager.getMessages() != null);
        assertTrue(manager.getApps().get(0).isAll());
        assertTrue(manager.getCategory().get(0).isAll());
        // Three means the two seeded apps plus the "All" entry that the manager puts at index 0.
        assertEquals(3, manager.getApps().size());
        assertTrue(contains(manager.getNewestImages(), other));

        SodaApp app = manager.getAppByPackageName("jp.co.vellato.android.funpicty");
        List<SodaApp> apps = manager.getApps();
        Bundle b = new Bundle();
        b.putString(FecthBackgroundService.Load_APP_ID, app.getObjectId());
        b.putBoolean(FecthBackgroundService.LOAD_KEY_PICTURE_ONLY, true);
        // Clearing the list makes the following await wait for this request's result instead of
        // passing on the list from the full fetch.
        manager.setNewestImages(null);
        fetch(b);
        Host.await(() -> manager.getNewestImages() != null);
        // An app request records its app id in FunpictyConfig.CurrentAppId; the request without an
        // id below sets it back to null.
        assertEquals(app.getObjectId(), FunpictyConfig.CurrentAppId);
        assertTrue(contains(manager.getNewestImages(), mine));
        assertFalse(contains(manager.getNewestImages(), other));
        // A picture-only request leaves the apps list as the same object, so screens holding it
        // see no change.
        assertSame(apps, manager.getApps());

        // Same picture-only bundle without an app id: the newest list is reloaded unfiltered, so
        // the other app's picture is back.
        b.remove(FecthBackgroundService.Load_APP_ID);
        manager.setNewestImages(null);
        fetch(b);
        Host.await(() -> manager.getNewestImages() != null);
        assertNull(FunpictyConfig.CurrentAppId);
        assertTrue(contains(manager.getNewestImages(), other));
    }

    /** A category request filters both picture lists by that category. */
    @Test
    public void categoryRequest() throws Exception {
        Host.signUp();
        PictureImage funny = Host.post("service funny", "jp.co.vellato.android.funpicty");
        PictureImage scary = Host.post("service scary", "jp.co.vellato.android.horrorcamera");
        // Categories are fetched first so getCategoryById can find the category of the
        // horrorcamera post.
        manager.setCategory(ContentsCategory.fetchAllCategory());
        ContentsCategory category = manager.getCategoryById(scary.getCategory().getObjectId());
        Bundle b = new Bundle();
        b.putString(FecthBackgroundService.LOAD_CATEGORY_ID, category.getObjectId());
        b.putBoolean(FecthBackgroundService.LOAD_KEY_PICTURE_ONLY, true);
        fetch(b);
        Host.await(() -> manager.getNewestImages() != null && manager.getPopularImages() != null);
        assertTrue(contains(manager.getNewestImages(), scary) && contains(manager.getPopularImages(), scary));
        assertFalse(contains(manager.getNewestImages(), funny) || contains(manager.getPopularImages(), funny));
        // Picture-only leaves apps untouched, and after the reset they are still null.
        assertNull(manager.getApps());
    }

    /** "load_my_post" loads the current user's posts only, newest first, and nothing else. */
    @Test
    public void myPostRequest() throws Exception {
        Host.signUp();
        PictureImage first = Host.post("my first", "jp.co.vellato.android.funpicty");
        PictureImage second = Host.post("my second", "jp.co.vellato.android.funpicty");
        Bundle b = new Bundle();
        b.putBoolean(FecthBackgroundService.LOAD_MYPOST_ONLY, true);
        fetch(b);
        Host.await(() -> manager.getMyPosts() != null);
        assertEquals(2, manager.getMyPosts().size());
        // Newest first: the second post, made later, is at index 0.
        assertEquals(second.getObjectId(), manager.getMyPosts().get(0).getObjectId());
        assertEquals(first.getObjectId(), manager.getMyPosts().get(1).getObjectId());
        // A my-post request fills only myPosts; the newest list stays null.
        assertNull(manager.getNewestImages());
    }

    /** The fetch state: success needs popular, newest and categories; an error on one of those is HasError. */
    @Test
    public void fetchState() {
        assertEquals(ContentsManager.FetchState.NotFinish, manager.getFetchState());
        // An error under the messages key does not affect the state, because messages are not
        // among the three lists it watches.
        manager.getLastErrorMap().put(ContentsManager.KEY_REQUEST_MESSAGES, new ParseException(100, "x"));
        assertEquals(ContentsManager.FetchState.NotFinish, manager.getFetchState());
        // An error under the newest key turns the state into HasError.
        manager.getLastErrorMap().put(ContentsManager.KEY_REQUEST_NEWEST, new ParseException(100, "x"));
        assertEquals(ContentsManager.FetchState.HasError, manager.getFetchState());
        manager.setNewestImages(new ArrayList<PictureImage>());
        manager.setPopularImages(new ArrayList<PictureImage>());
        manager.setCategory(new ArrayList<ContentsCategory>());
        // Once all three lists are set, the state is LoadSuccess even though the newest error is
        // still in the map, so set lists outrank recorded errors.
        assertEquals(ContentsManager.FetchState.LoadSuccess, manager.getFetchState());
        manager.clearAllLastError();
        assertTrue(manager.getLastErrorMap().isEmpty());
    }

    /** The lookups by id and package name, resizeList, "All" first, and a null list keeping the old one. */
    @Test
    public void lookups() {
        List<PictureImage> pictures = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            pictures.add(ParseObject.createWithoutData(PictureImage.class, "pic" + i));
        }
        manager.setNewestImages(pictures);
        // A 30-entry list is stored as an equal copy, while the 3-entry list below is kept as the
        // same object.
        assertNotSame(pictures, manager.getNewestImages());
        assertEquals(pictures, manager.getNewestImages());
        List<PictureImage> few = new ArrayList<>(pictures.subList(0, 3));
        manager.setPopularImages(few);
        assertSame(few, manager.getPopularImages());
        // Lookups by id search only their own list: pic29 is found among the newest but not among
        // the three popular pictures.
        assertEquals("pic29", manager.getNewestPictureImageById("pic29").getObjectId());
        assertEquals("pic2", manager.getPopularPictureImageById("pic2").getObjectId());
        assertNull(manager.getPopularPictureImageById("pic29"));

        assertNull(manager.getAppByPackageName("jp.co.vellato.android.funpicty"));
        List<SodaApp> apps = new ArrayList<>();
        SodaApp app = ParseObject.createWithoutData(SodaApp.class, "app1");
        app.put(SodaApp.PACKAGE_NAME, "jp.co.vellato.android.funpicty");
        apps.add(app);
        manager.setApps(apps);
        assertSame(app, manager.getAppByPackageName("jp.co.vellato.android.funpicty"));
        assertSame(app, manager.getSodaAppById("app1"));
        manager.setApps(null);
        // setApps with one app stores it after an "All" entry, so the size is 2; passing null then
        // keeps that list instead of clearing it.
        assertEquals(2, manager.getApps().size());

        List<ContentsCategory> categories = new ArrayList<>();
        categories.add(ParseObject.createWithoutData(ContentsCategory.class, "cat1"));
        manager.setCategory(categories);
        // As with apps, "All" is inserted at index 0, which shifts cat1 to index 1 for the next
        // check.
        assertEquals("All", manager.getCategory().get(0).getCategoryName());
        assertSame(categories.get(1), manager.getCategoryById("cat1"));
        assertNull(manager.getCategoryById("missing"));
    }
}
