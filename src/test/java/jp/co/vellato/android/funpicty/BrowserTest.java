/*
 * Tests BrowserActivity and PushMessageActivity against data created through Host: the two tabs'
 * order and adapters, a failed fetch, slide-menu filtering, and notifications. openFetched builds
 * the activity and waits until ContentsManager has loaded with apps and messages. indexOf finds a
 * picture by object id, and field reads a private field by reflection. Some tests set
 * ContentsManager's private fields directly by reflection to create the state they check.
 */
package jp.co.vellato.android.funpicty;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.agimind.widget.SlideHolder;
import com.parse.ParseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.vellato.android.funpicty.adapter.CategoryListAdapter;
import jp.co.vellato.android.funpicty.adapter.PictureImageCardAdapter;
import jp.co.vellato.android.funpicty.adapter.PictureImageListAdapter;
import jp.co.vellato.android.funpicty.model.ContentsCategory;
import jp.co.vellato.android.funpicty.model.Like;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.MessageDetail;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.service.ContentsManager;
import jp.co.vellato.android.utils.BadgeDrawable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: tabs, slide menu and notifications. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Waiting for apps and messages, not just LoadSuccess, keeps tests from reading lists that are
     * still null.
     */
    static BrowserActivity openFetched(ActivityController<BrowserActivity> controller) {
        BrowserActivity activity = controller.setup().get();
        Host.await(() -> ContentsManager.getInstance().getFetchState() == ContentsManager.FetchState.LoadSuccess
                && ContentsManager.getInstance().getApps() != null && ContentsManager.getInstance().getMessages() != null);
        return activity;
    }

    /**
     * Compares object ids rather than references; returns -1 when the picture is not in the list.
     */
    static int indexOf(ListView list, PictureImage p) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((PictureImage) list.getItemAtPosition(i)).getObjectId().equals(p.getObjectId())) {
                return i;
            }
        }
        return -1;
    }

    /** New lists newest first, Popular most likes first, 30 at most, as cards with the app name. */
    @Test
    public void tabsListNewestAndMostLiked() throws Exception {
        Host.signUp();
        PictureImage liked = Host.post("liked", "jp.co.vellato.android.funpicty");
        // The like must raise the picture's like count; the wait below fetches the picture until
        // the count reads 1, so Popular can rank it.
        new Like(FunpictyUser.getCurrentUser(), liked).postLike();
        // Posted after the like, so this is the newer of the two pictures.
        PictureImage newer = Host.post("newer", "jp.co.vellato.android.funpicty");
        Host.await(() -> liked.<PictureImage>fetch().getLikeCount() == 1);
        // the fetch ends while another screen is in front; coming back shows its pictures
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class);
        // Pausing right after setup lets the fetch finish while the activity is not resumed; the
        // resume below must then show the fetched lists.
        BrowserActivity activity = controller.setup().pause().get();
        Host.await(() -> ContentsManager.getInstance().getFetchState() == ContentsManager.FetchState.LoadSuccess
                && ContentsManager.getInstance().getMyLikes() != null);
        controller.resume();

        // Tab 0 is Popular and tab 1 is New.
        ListView popular = JoinTest.tab(activity, 0);
        assertTrue(popular.getAdapter() instanceof PictureImageCardAdapter);
        assertTrue(popular.getCount() <= 30);
        // (past 30 liked pictures in the window, the unliked one is not listed at all)
        assertTrue(indexOf(popular, liked) >= 0 && (indexOf(popular, newer) == -1 || indexOf(popular, liked) < indexOf(popular, newer)));
        ListView newest = JoinTest.tab(activity, 1);
        Host.await(() -> newest.getAdapter() != null);
        // In New, the newer post comes before the liked one.
        assertTrue(indexOf(newest, newer) >= 0 && indexOf(newest, newer) < indexOf(newest, liked));
        Host.await(() -> newest.getChildCount() > 0);
        // A post tagged with this package shows the app name Funpicty on its card.
        assertEquals("Funpicty", ((TextView) newest.getChildAt(0).findViewById(R.id.contentscell_appNameText)).getText().toString());
    }

    /** With LIST_UI_PATTERN = UI_TYPE_LIST the tabs use the plain list with counts. */
    @Test
    public void listPatternUsesPlainList() throws Exception {
        Host.signUp();
        Host.post("plain", "jp.co.vellato.android.funpicty");
        FunpictyConfig.LIST_UI_PATTERN = FunpictyConfig.UI_TYPE_LIST;
        BrowserActivity activity = openFetched(Robolectric.buildActivity(BrowserActivity.class));
        ListView newest = JoinTest.tab(activity, 1);
        Host.await(() -> newest.getChildCount() > 0);
        assertTrue(newest.getAdapter() instanceof PictureImageListAdapter);
        assertEquals("plain", ((TextView) newest.getChildAt(0).findViewById(R.id.contentscell_caption)).getText().toString());
        // A post with no comments shows "0 comments".
        assertEquals("0 comments", ((TextView) newest.getChildAt(0).findViewById(R.id.contents_commentCount)).getText().toString());
    }

    /** A failed fetch (the session has expired on the server) shows the error toast once. */
    @Test
    public void failedFetchShowsErrorOnce() throws Exception {
        Host.signUp();
        // With the session expired, the fetch ends in HasError.
        Host.expireSession();
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class);
        BrowserActivity activity = controller.setup().get();
        Host.await(() -> ContentsManager.getInstance().getFetchState() == ContentsManager.FetchState.HasError
                && ShadowToast.shownToastCount() > 0);
        // Pausing and resuming must not show the error toast again, so the count stays at 1.
        controller.pause().resume();
        Host.await(() -> true);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.funcpity_msg_fetch_error), ShadowToast.getTextOfLatestToast());
    }

    /** The category item opens the menu; picking an app, then a category, titles and filters both tabs. */
    @Test
    public void slideMenuFiltersByAppAndCategory() throws Exception {
        Host.signUp();
        PictureImage mine = Host.post("funpicty picture", "jp.co.vellato.android.funpicty");
        PictureImage scary = Host.post("horror picture", "jp.co.vellato.android.horrorcamera");
        BrowserActivity activity = openFetched(Robolectric.buildActivity(BrowserActivity.class));
        ListView newest = JoinTest.tab(activity, 1);
        SlideHolder holder = (SlideHolder) activity.findViewById(R.id.slideHolder);
        // Child 0 of SlideHolder is hidden until the category menu item opens it.
        assertEquals(View.GONE, holder.getChildAt(0).getVisibility());
        shadowOf(activity).clickMenuItem(BrowserActivity.MENU_CATEGORY);
        assertEquals(View.VISIBLE, holder.getChildAt(0).getVisibility());

        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // Position 1 is the first app after "All". Picking it must set the bar title to the app
        // name and set FunpictyConfig.CurrentAppId to that app's object id.
        menu.performItemClick(null, 1, 1);
        assertEquals("Funpicty", activity.getSupportActionBar().getTitle());
        // The filtered New list reloads; only the picture posted with this app's package stays.
        Host.await(() -> ContentsManager.getInstance().getNewestImages() != null && newest.getAdapter() != null);
        assertEquals(ContentsManager.getInstance().getApps().get(1).getObjectId(), FunpictyConfig.CurrentAppId);
        assertTrue(indexOf(newest, mine) >= 0);
        assertEquals(-1, indexOf(newest, scary));

        // before the categories have loaded, the change button leaves the apps' menu as it is
        Field category = ContentsManager.class.getDeclaredField("mCategory");
        // mCategory is cleared so categories look unloaded. The change button then must not switch
        // the menu, so item 1 is still an app and the title stays Funpicty. The saved value is
        // restored afterwards.
        category.setAccessible(true);
        Object categories = category.get(ContentsManager.getInstance());
        category.set(ContentsManager.getInstance(), null);
        activity.findViewById(R.id.browser_changeButton).performClick();
        menu.performItemClick(null, 1, 1);
        assertEquals("Funpicty", activity.getSupportActionBar().getTitle());
        category.set(ContentsManager.getInstance(), categories);

        // With categories loaded, the change button switches the menu to categories and the title
        // to "All".
        activity.findViewById(R.id.browser_changeButton).performClick();
        assertEquals("All", activity.getSupportActionBar().getTitle());
        ((CategoryListAdapter) menu.getAdapter()).cancelLoadAllImage();
        // Image loading in the category list is cancelled before waiting for the tabs to reload.
        Host.await(() -> newest.getAdapter() != null);
        int scaryIndex = -1;
        // Finds the Scary category by name; the last match wins, and -1 remains if none matches.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Scary".equals(((ContentsCategory) menu.getItemAtPosition(i)).getCategoryName())) {
                scaryIndex = i;
            }
        }
        // Picking Scary must list the horror-camera post in New and drop the Funpicty one.
        menu.performItemClick(null, scaryIndex, scaryIndex);
        assertEquals("Scary", activity.getSupportActionBar().getTitle());
        Host.await(() -> ContentsManager.getInstance().getNewestImages() != null && newest.getAdapter() != null);
        assertTrue(indexOf(newest, scary) >= 0);
        assertEquals(-1, indexOf(newest, mine));
    }

    /**
     * getDeclaredField sees only fields declared by the owner's exact runtime class, not inherited
     * ones.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The badge counts unread messages; PushMessageActivity lists them; a tap shows the popup and marks it read. */
    @Test
    public void notificationsListAndMarkRead() throws Exception {
        BrowserActivity activity = openFetched(Robolectric.buildActivity(BrowserActivity.class));
        List<MessageDetail> messages = ContentsManager.getInstance().getMessages();
        // The fetch returns three messages, all unread, so the unread count is also 3.
        assertEquals(3, messages.size());
        assertEquals(3, activity.getUnReadNotificationCount());
        Menu menu = (Menu) field(activity, "mOptionMenu");
        // The notice icon is a BitmapDrawable, the form the badge is drawn in.
        assertTrue(menu.findItem(BrowserActivity.MENU_NOTICE).getIcon() instanceof BitmapDrawable);

        shadowOf(activity).clickMenuItem(BrowserActivity.MENU_NOTICE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent is passed on, so PushMessageActivity receives what BrowserActivity
        // sent.
        PushMessageActivity push = Robolectric.buildActivity(PushMessageActivity.class, started).setup().get();
        ListView list = (ListView) push.findViewById(R.id.pushMessagel_list);
        Host.await(() -> list.getChildCount() == 3);
        // The message adapter must use the app-wide request queue.
        assertSame(FunpictyApp.sRequestQueue, field(list.getAdapter(), "mRequestQueue"));
        assertEquals("Try Horror Camera", ((TextView) list.getChildAt(1).findViewById(R.id.msg_title)).getText().toString());
        // An unread row hides its read mark with INVISIBLE.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.msg_AsRead).getVisibility());

        // Tapping row 1 must open the detail popup for that message and mark it read.
        list.performItemClick(list.getChildAt(1), 1, 1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Try Horror Camera", ((TextView) popup.getContentView().findViewById(R.id.detail_title)).getText().toString());
        Spanned detail = (Spanned) ((TextView) popup.getContentView().findViewById(R.id.detail_detail)).getText();
        // The detail text carries the message's link as a URLSpan.
        assertEquals(messages.get(1).getLink(), detail.getSpans(0, detail.length(), URLSpan.class)[0].getURL());
        ImageView image = (ImageView) popup.getContentView().findViewById(R.id.detail_image);
        // The image loads asynchronously; the wait expects a bitmap 96 pixels wide.
        Host.await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);

        Host.await(() -> list.getChildAt(1).findViewById(R.id.msg_AsRead).getVisibility() == View.VISIBLE);
        // Once read, the row's background becomes 0xfff5f5f5, and the unread count drops from 3 to
        // 2.
        assertEquals(0xfff5f5f5, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(2, activity.getUnReadNotificationCount());
    }

    /** More than 99 unread messages show a badge of 99. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void badgeIsCappedAt99() throws Exception {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class);
        BrowserActivity activity = controller.setup().get();
        List<MessageDetail> many = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            // Builds 120 messages that carry only ids, msg0 to msg119, with no data.
            many.add(ParseObject.createWithoutData(MessageDetail.class, "msg" + i));
        }
        Field messages = ContentsManager.class.getDeclaredField("mMessages");
        messages.setAccessible(true);
        // Replaces the fetched list by reflection; the pause and resume that follow must redraw
        // the badge from this list.
        messages.set(ContentsManager.getInstance(), many);
        controller.pause().resume();

        BadgeDrawable badge = new BadgeDrawable(activity.getApplicationContext());
        // The expected icon is the badge drawn with "99" on the notification icon, because 120
        // unread is capped at 99.
        badge.setText("99");
        BitmapDrawable expected = badge.getBitmapDrawable(activity.getResources(),
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_notification));
        Menu menu = (Menu) field(activity, "mOptionMenu");
        // sameAs compares pixels, which this test's native graphics mode makes meaningful.
        assertTrue(expected.getBitmap().sameAs(((BitmapDrawable) menu.findItem(BrowserActivity.MENU_NOTICE).getIcon()).getBitmap()));
    }
}
