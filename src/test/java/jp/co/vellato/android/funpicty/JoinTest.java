/*
 * Robolectric tests of the points where the app's screens meet: list taps opening DetailActivity,
 * the detail's comment table, CommentListActivity and the log-in dialog. Most tests sign a user up
 * and post a picture to the Parse server through Host. They then build an activity and use
 * Host.await to pump the main looper and the started services until the asynchronous loads land.
 * tab and comment are also used by PictureTest.
 */
package jp.co.vellato.android.funpicty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.vellato.android.funpicty.adapter.CommentListAdapter;
import jp.co.vellato.android.funpicty.dialog.LoginDialog;
import jp.co.vellato.android.funpicty.model.Comment;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.service.ContentsManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The places where the app's parts are joined: item clicks, comments, sign-in buttons. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    @Before
    public void setUp() {
        // Logs out and clears the app's static managers, so each test builds its own server data
        // and lists.
        Host.reset();
    }

    /** Taps a tab and returns the list of its fragment. */
    static ListView tab(BrowserActivity activity, int index) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
        // Idles the looper once so that the tab change, and the fragment it shows, take effect
        // before the fragment is looked up.
        Host.await(() -> true);
        // Index 0 maps to TAB01, and any other index to TAB02; callers pass 1 for the New tab.
        String tag = index == 0 ? BrowserActivity.TAB01 : BrowserActivity.TAB02;
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
    }

    /** Tapping a picture in the New tab opens DetailActivity with its id and type. */
    @Test
    public void itemClickOpensDetail() throws Exception {
        Host.signUp();
        PictureImage p = Host.post("tap me", "jp.co.vellato.android.funpicty");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Waits until ContentsManager reports that its fetch succeeded, so the tab's list has data
        // to show.
        Host.await(() -> ContentsManager.getInstance().getFetchState() == ContentsManager.FetchState.LoadSuccess);
        ListView list = tab(activity, 1);
        Host.await(() -> list.getAdapter() != null && list.getCount() > 0);
        // The picture posted just above is expected at position 0.
        assertEquals(p.getObjectId(), ((PictureImage) list.getItemAtPosition(0)).getObjectId());
        // performItemClick(view, position, id) is called with a null view and position 0, which is
        // enough for the list's item click listener.
        list.performItemClick(null, 0, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(p.getObjectId(), started.getStringExtra("id"));
        // "new" matches the tab the item was tapped in.
        assertEquals("new", started.getStringExtra("type"));
    }

    /** The detail's button shows the picture's comments, and hides them again; Up goes back. */
    @Test
    public void detailShowsAndHidesComments() throws Exception {
        Host.signUp();
        PictureImage p = Host.post("with comment", "jp.co.vellato.android.funpicty");
        comment(p, "nice picture");
        // Fills the manager's newest list from the server before DetailActivity opens with only
        // the id and "new".
        ContentsManager.getInstance().setNewestImages(new ArrayList<>(PictureImage.fetchPictureImages(new PictureImage.LoadOption())));

        Intent intent = new Intent().putExtra("id", p.getObjectId()).putExtra("type", "new");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The text is "0 likes" because Host.post saves the picture with a like count of 0.
        assertEquals("0 likes", ((TextView) detail.findViewById(R.id.detail_favorCount)).getText().toString());
        assertEquals("Funpicty", ((TextView) detail.findViewById(R.id.detail_textAppName)).getText().toString());
        TableLayout table = (TableLayout) detail.findViewById(R.id.detail_commentTable);
        detail.findViewById(R.id.detail_buttonShowComment).performClick();
        // The comments load asynchronously, so the test waits until the table holds the one row.
        Host.await(() -> table.getChildCount() == 1);
        TextView text = (TextView) table.findViewById(R.id.comment_cell_comment);
        assertEquals("nice picture", text.getText().toString());
        detail.findViewById(R.id.detail_buttonShowComment).performClick();
        // The second click removes the rows at once, so no wait is needed.
        assertEquals(0, table.getChildCount());
        // Selecting the Up (home) item must finish the activity.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    /**
     * The comment adapter keeps the Activity it is built with, for its delete-failure toast.
     * (Parse SDK 1.15.8 reports no delete error to the callback, so that toast cannot be reached
     * from the server.)
     */
    @Test
    public void commentAdapterKeepsItsActivity() throws Exception {
        Host.signUp();
        PictureImage p = Host.post("comment adapter", "jp.co.vellato.android.funpicty");
        comment(p, "mine");
        // Only the newest list is seeded here, and it holds just p.
        ContentsManager.getInstance().setNewestImages(new ArrayList<>(Collections.singletonList(p)));
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("pic_id", p.getObjectId())).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.commentList_List);
        Host.await(() -> list.getChildCount() == 1);
        // The adapter field is read by reflection, since no accessor for it is shown.
        Field field = CommentListAdapter.class.getDeclaredField("mActivity");
        field.setAccessible(true);
        assertSame(activity, field.get(list.getAdapter()));
    }

    /** A picture listed only in Popular opens its comments, which may arrive after the screen was left. */
    @Test
    public void commentsLoadAfterTheScreenIsLeft() throws Exception {
        Host.signUp();
        PictureImage p = Host.post("popular only", "jp.co.vellato.android.funpicty");
        comment(p, "late");
        // The picture is put only in the popular list, so the comment screen must find it there.
        ContentsManager.getInstance().setPopularImages(new ArrayList<>(Collections.singletonList(p)));
        List<Runnable> held = new ArrayList<>();
        // AsyncTask runnables are collected instead of run, so the comment load waits until the
        // activity has been stopped.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<CommentListActivity> controller = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("pic_id", p.getObjectId())).setup();
        // Pauses, saves state and stops the activity before any queued load runs.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The held loads now run against the stopped activity, and the await idles the looper to
        // deliver their results.
        held.forEach(Runnable::run);
        Host.await(() -> true);
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.commentList_List)).getAdapter().getCount());
    }

    /**
     * Saves a comment by the current user synchronously on the server, so a user must be signed in
     * first.
     */
    static Comment comment(PictureImage p, String text) throws Exception {
        Comment c = new Comment();
        c.setPictureImage(p);
        c.setAuthor(ParseUser.getCurrentUser());
        c.setDetail(text);
        c.save();
        return c;
    }

    /** The log-in dialog's Facebook button goes through the sign-in stand-in to the failure toast. */
    @Test
    public void loginDialogFacebookButtonFails() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Tapping the log-in text shows a LoginDialog under the tag "login"; the await below lets
        // that transaction complete.
        signup.findViewById(R.id.signup_loginText).performClick();
        Host.await(() -> true);
        LoginDialog dialog = (LoginDialog) signup.getSupportFragmentManager().findFragmentByTag("login");
        dialog.getDialog().findViewById(R.id.loginDialog_facebookloginButton).performClick();
        // The failure arrives asynchronously, so the test waits until a toast exists and then
        // checks its text.
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(signup.getString(R.string.funpicty_msg_error_fail_login), ShadowToast.getTextOfLatestToast());
    }
}
