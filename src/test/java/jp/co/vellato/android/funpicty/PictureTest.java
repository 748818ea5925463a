/*
 * Robolectric tests that run posting, commenting, liking, sharing, other-app icons and the debug
 * context menu against the Parse server. Each test starts from Host.reset, usually signs up and
 * posts through Host, then drives the screens. It uses Host.await until the server round trips and
 * services finish. Lists are opened through JoinTest.tab and BrowserTest helpers, and server state
 * is checked afterwards with ParseQuery or fetch.
 */
package jp.co.vellato.android.funpicty;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.vellato.android.funpicty.fragment.PictureImageListFragmentBase;
import jp.co.vellato.android.funpicty.model.Comment;
import jp.co.vellato.android.funpicty.model.Like;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.service.ContentsManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Upload, comments, likes, sharing, other apps and the debug menu. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Copies the bundled PNG to a temp file and opens UploadActivity on it, with BrowserActivity
     * as the screen to go back to.
     */
    static UploadActivity openUpload() throws Exception {
        File image = File.createTempFile("upload", ".png");
        // REPLACE_EXISTING is required because createTempFile has already created the file, and
        // Files.copy would otherwise throw FileAlreadyExistsException.
        Files.copy(Paths.get("src/main/res/drawable/profile_image.png"), image.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent().putExtra(UploadActivity.KEY_IMAGE_PATH, image.getPath())
                .putExtra(UploadActivity.KEY_PREVIOUS_CLASS_NAME, BrowserActivity.class.getName());
        return Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
    }

    /** Upload with the default category of this app; the service saves the picture and reports back. */
    @Test
    public void uploadSavesThePicture() throws Exception {
        Host.signUp();
        UploadActivity upload = openUpload();
        Spinner spinner = (Spinner) upload.findViewById(R.id.upload_categorySpinner);
        // The spinner stays disabled until the categories load, so the test waits until it is
        // enabled.
        Host.await(spinner::isEnabled);
        assertEquals("Funny", spinner.getSelectedItem());
        String caption = "uploaded " + System.nanoTime();
        ((EditText) upload.findViewById(R.id.upload_editCaption)).setText(caption);
        upload.findViewById(R.id.upload_uploadButton).performClick();
        // The upload runs in a service; the activity finishing marks that the save completed.
        Host.await(upload::isFinishing);

        assertEquals(upload.getString(R.string.funpicty_msg_success_post), ShadowToast.getTextOfLatestToast());
        // The next screen is the class named in KEY_PREVIOUS_CLASS_NAME.
        assertEquals(BrowserActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        PictureImage p = ParseQuery.getQuery(PictureImage.class).whereEqualTo(PictureImage.CAPTION, caption)
                .include("category").include("application").include("author").getFirst();
        assertEquals("Funny", p.getCategory().getCategoryName());
        assertEquals("jp.co.vellato.android.funpicty", p.getApplication().getPackageName());
        assertEquals(ParseUser.getCurrentUser().getObjectId(), p.getAuthor().getParseUser().getObjectId());
        // Width and height are those the upload computed from the copied drawable.
        assertEquals(120, p.getImageWidth());
        assertEquals(120, p.getImageHeight());
        assertEquals("png", p.getFileType());
        assertNotNull(p.getImageUrl());
    }

    /** A failed save shows the failure toast and keeps the screen. */
    @Test
    public void failedUploadShowsToast() throws Exception {
        Host.signUp();
        UploadActivity upload = openUpload();
        // Waits until the button is enabled before expiring the session, so the failure comes from
        // the save and not from loading the screen.
        Host.await(upload.findViewById(R.id.upload_uploadButton)::isEnabled);
        Host.expireSession();
        upload.findViewById(R.id.upload_uploadButton).performClick();
        Host.await(() -> upload.getString(R.string.funpicty_msg_fail_post).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the activity must still be open.
        assertFalse(upload.isFinishing());
    }

    /** Not logged in, the upload screen opens SignupActivity. */
    @Test
    public void uploadNeedsLogIn() throws Exception {
        // No signUp here, and reset has logged out, so setup() alone already starts the sign-up
        // screen.
        UploadActivity upload = openUpload();
        assertEquals(SignupActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
    }

    static CommentListActivity openComments(PictureImage p) {
        // Puts only p in the newest list, so the comment screen can resolve pic_id.
        ContentsManager.getInstance().setNewestImages(new ArrayList<>(Collections.singletonList(p)));
        return Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("pic_id", p.getObjectId())).setup().get();
    }

    /** No comments shows the empty view; posting one raises commentCount; its author deletes it. */
    @Test
    public void postAndDeleteComment() throws Exception {
        Host.signUp();
        PictureImage p = Host.post("to comment", "jp.co.vellato.android.funpicty");
        CommentListActivity comments = openComments(p);
        ListView list = (ListView) comments.findViewById(R.id.commentList_List);
        Host.await(() -> list.getAdapter() != null);
        // An empty list shows the "No Comment" empty view.
        assertEquals("No Comment", ((TextView) list.getEmptyView()).getText().toString());
        View edit = comments.findViewById(R.id.commentList_addComment);
        assertEquals(View.VISIBLE, edit.getVisibility());
        ((EditText) comments.findViewById(R.id.commentList_edit)).setText("great");
        comments.findViewById(R.id.commentList_addButton).performClick();
        Host.await(() -> list.getAdapter().getCount() == 1);
        // After posting, the add-comment area is hidden.
        assertEquals(View.GONE, edit.getVisibility());
        // fetch re-reads the picture from the server, so this waits until the stored commentCount
        // reaches 1.
        Host.await(() -> p.<PictureImage>fetch().getCommentCount() == 1);

        comments = openComments(p);
        ListView again = (ListView) comments.findViewById(R.id.commentList_List);
        Host.await(() -> again.getChildCount() == 1);
        // Reopened, the screen still hides the add-comment area.
        assertEquals(View.GONE, comments.findViewById(R.id.commentList_addComment).getVisibility());
        again.getChildAt(0).findViewById(R.id.comment_deleteButton).performClick();
        Host.await(() -> again.getAdapter().getCount() == 0);
        // Deleting brings the stored commentCount back from 1 to 0.
        Host.await(() -> p.<PictureImage>fetch().getCommentCount() == 0);
        assertEquals(0, ParseQuery.getQuery(Comment.class).whereEqualTo(Comment.PICTURE_IMAGE, p).count());
    }

    /** Opens the launcher on the New tab and returns the row of p once listed. */
    static View row(BrowserActivity activity, PictureImage p) {
        ListView newest = JoinTest.tab(activity, 1);
        // Waits until the list has rows and p is at index 0, so the returned row is p's.
        Host.await(() -> newest.getChildCount() > 0 && BrowserTest.indexOf(newest, p) == 0);
        return newest.getChildAt(0);
    }

    /** The favour button adds and removes my Like, counting at once. */
    @Test
    public void likeAndUnlike() throws Exception {
        Host.signUp();
        PictureImage p = Host.post("to like", "jp.co.vellato.android.funpicty");
        BrowserActivity activity = BrowserTest.openFetched(Robolectric.buildActivity(BrowserActivity.class));
        // Waits for the user's likes to load, so the favour button knows the current state before
        // it is pressed.
        Host.await(() -> ContentsManager.getInstance().getMyLikes() != null);
        ListView list = (ListView) row(activity, p).getParent();
        list.getChildAt(0).findViewById(R.id.contents_favorButton).performClick();
        // The button's text is the like count, so "1" confirms the like was counted on screen.
        Host.await(() -> "1".equals(((Button) list.getChildAt(0).findViewById(R.id.contents_favorButton)).getText().toString()));
        // Then waits for exactly one Like row on the server and a stored likeCount of 1.
        Host.await(() -> ParseQuery.getQuery(Like.class).whereEqualTo(Like.PICTURE_IMAGE, p).count() == 1);
        Host.await(() -> p.<PictureImage>fetch().getLikeCount() == 1);
        list.getChildAt(0).findViewById(R.id.contents_favorButton).performClick();
        // The second press goes back to "0", with no Like rows and a likeCount of 0 on the server.
        Host.await(() -> "0".equals(((Button) list.getChildAt(0).findViewById(R.id.contents_favorButton)).getText().toString()));
        Host.await(() -> ParseQuery.getQuery(Like.class).whereEqualTo(Like.PICTURE_IMAGE, p).count() == 0);
        Host.await(() -> p.<PictureImage>fetch().getLikeCount() == 0);
    }

    /** A like that fails to save is rolled back, mark and count, with a toast. */
    @Test
    public void failedLikeIsRolledBack() throws Exception {
        Host.signUp();
        PictureImage p = Host.post("like fails", "jp.co.vellato.android.funpicty");
        BrowserActivity activity = BrowserTest.openFetched(Robolectric.buildActivity(BrowserActivity.class));
        Host.await(() -> ContentsManager.getInstance().getMyLikes() != null);
        ListView list = (ListView) row(activity, p).getParent();
        // The session is expired only after the list has loaded, so the like's save fails.
        Host.expireSession();
        list.getChildAt(0).findViewById(R.id.contents_favorButton).performClick();
        // Checked right after the click: the like is entered in the local map before the server
        // answers.
        assertTrue(ContentsManager.getInstance().getMyLikes().containsKey(p.getObjectId()));
        Host.await(() -> "Failed to add favor".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the entry is gone and the item's count is back to 0.
        assertFalse(ContentsManager.getInstance().getMyLikes().containsKey(p.getObjectId()));
        assertEquals(0, ((PictureImage) list.getItemAtPosition(0)).getLikeCount());
        Host.await(() -> "0".equals(((Button) list.getChildAt(0).findViewById(R.id.contents_favorButton)).getText().toString()));
    }

    /** Logged out, the favour button asks to log in. */
    @Test
    public void likeNeedsLogIn() throws Exception {
        Host.signUp();
        PictureImage p = Host.post("like logged out", "jp.co.vellato.android.funpicty");
        // Logs out after posting, so the picture exists but the browser opens with no user.
        ParseUser.logOut();
        BrowserActivity activity = BrowserTest.openFetched(Robolectric.buildActivity(BrowserActivity.class));
        row(activity, p).findViewById(R.id.contents_favorButton).performClick();
        // The toast is set during the click itself, so no wait is needed.
        assertEquals(activity.getString(R.string.funpicty_msg_need_login), ShadowToast.getTextOfLatestToast());
    }

    /** The menu button saves the image and offers to send it with its file type. */
    @Test
    public void shareSendsTheImage() throws Exception {
        Host.signUp();
        PictureImage p = Host.post("to share", "jp.co.vellato.android.funpicty");
        BrowserActivity activity = BrowserTest.openFetched(Robolectric.buildActivity(BrowserActivity.class));
        row(activity, p).findViewById(R.id.contents_menuButton).performClick();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity to take.
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream URI's path must point to a non-empty saved file.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /** Another app's icon opens its store page, or the app itself once installed. */
    @Test
    public void otherAppIconLaunchesTheApp() throws Exception {
        Host.signUp();
        // The picture is posted under the horrorcamera package, so its icon names another app.
        PictureImage p = Host.post("from horror camera", "jp.co.vellato.android.horrorcamera");
        BrowserActivity activity = BrowserTest.openFetched(Robolectric.buildActivity(BrowserActivity.class));
        View icon = row(activity, p).findViewById(R.id.contentscell_appIcon);
        icon.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // While no such app is known to the package manager, the click opens its store page.
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.vellato.android.horrorcamera", store.getDataString());

        ComponentName main = new ComponentName("jp.co.vellato.android.horrorcamera", "jp.co.vellato.android.horrorcamera.Main");
        // Registers the other app's main activity with a MAIN/LAUNCHER filter, so it now appears
        // installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        icon.performClick();
        // The same icon now starts that activity directly.
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /** In DEBUG_MODE a list item's context menu deletes the post, or mails its author's details. */
    @Test
    public void debugMenuDeletesAndMails() throws Exception {
        Host.signUp();
        PictureImage p = Host.post("debug", "jp.co.vellato.android.funpicty");
        BrowserActivity activity = BrowserTest.openFetched(Robolectric.buildActivity(BrowserActivity.class));
        View row = row(activity, p);
        // The New tab's fragment takes the context item selections.
        PictureImageListFragmentBase fragment = (PictureImageListFragmentBase) activity.getSupportFragmentManager().findFragmentByTag(BrowserActivity.TAB02);
        // DEBUG_MODE is true after Host.reset, so the debug items are handled.
        fragment.onContextItemSelected(contextItem(PictureImageListFragmentBase.DEBUG_CONTEXT_MENU_USERINFO, row));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("message/rfc822", mail.getType());
        // The mail's text must contain the current user's object id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(ParseUser.getCurrentUser().getObjectId()));

        int before = fragment.getListAdapter().getCount();
        fragment.onContextItemSelected(contextItem(PictureImageListFragmentBase.DEBUG_CONTEXT_MENU_DELETE, row));
        // Deleting removes one row from the adapter, then the object from the server.
        Host.await(() -> fragment.getListAdapter().getCount() == before - 1);
        assertEquals(0, ParseQuery.getQuery(PictureImage.class).whereEqualTo("objectId", p.getObjectId()).count());
    }

    /**
     * Builds a menu item whose menu info points at position 0 and the given row, as a long press
     * on the first list row would.
     */
    static RoboMenuItem contextItem(int id, View row) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        };
    }
}
