/*
 * Robolectric tests that show the review and log-in prompts and two fragments inside one
 * SignupActivity, then check the store intents they start and the counters they keep. setUp clears
 * the app's statics through Host before building a fresh activity, so each test starts logged out.
 * click gives a dialog a title and message, shows it, lets the main looper run, presses one button
 * and lets the looper run again. add attaches a fragment to the content view and forces the
 * transaction through at once.
 */
package jp.co.vellato.android.funpicty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.vellato.android.funpicty.dialog.LoginDialog;
import jp.co.vellato.android.funpicty.dialog.LoginNotificationDialog;
import jp.co.vellato.android.funpicty.dialog.ReviewDialog;
import jp.co.vellato.android.funpicty.fragment.AppListFragment;
import jp.co.vellato.android.funpicty.fragment.PictureImageDetailFragment;
import jp.co.vellato.android.funpicty.model.SodaApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The review prompts and the two fragments that no screen of the app holds. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * Built anew for each test in setUp. It hosts every dialog and fragment, and
     * shadowOf(activity) reports the intents they start.
     */
    private SignupActivity activity;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the activity never sees a user or cached manager
        // left by an earlier test.
        Host.reset();
        activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
    }

    /**
     * which is a DialogInterface.BUTTON_* constant. Both dialog classes get the same "title" and
     * "msg" arguments, and the dialog is shown under the tag "review".
     */
    private void click(DialogFragment dialog, int which) {
        Bundle args = new Bundle();
        args.putString("title", "Review");
        args.putString("msg", "Please review");
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "review");
        // The condition is true at once, so Host.await skips its loop and just idles the main
        // looper once. That completes the show transaction, so getDialog() below is not null.
        Host.await(() -> true);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        // Idles again so that any work the button posts to the main looper has run before the
        // caller asserts.
        Host.await(() -> true);
    }

    private void add(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Without executePendingTransactions, commit would only be queued, and getView() in the
        // test would still be null.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Review opens this app's store page and marks reviewed; "later" clears the settings; counters count. */
    @Test
    public void reviewDialog() {
        ReviewDialog.addActionCount(activity);
        ReviewDialog.addActionCount(activity);
        // Two calls from a count of zero give 2.
        assertEquals(2, ReviewDialog.getActionCount(activity));
        click(new ReviewDialog(), DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity removes the intent it returns, so later calls see only activities
        // started after this one.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.vellato.android.funpicty", store.getDataString());
        assertTrue(ReviewDialog.getAsReviewed(activity));
        click(new ReviewDialog(), DialogInterface.BUTTON_NEUTRAL);
        // The neutral button resets both values: the reviewed flag goes from true to false and the
        // counter from 2 to 0.
        assertFalse(ReviewDialog.getAsReviewed(activity));
        assertEquals(0, ReviewDialog.getActionCount(activity));
    }

    /** The log-in prompt keeps its own counter, opens this app's store page and sets no reviewed flag. */
    @Test
    public void loginNotificationDialog() {
        LoginNotificationDialog.addActionCount(activity);
        assertEquals(1, LoginNotificationDialog.getActionCount(activity));
        // The review counter stays at 0, so the log-in prompt's counter is stored apart from it.
        assertEquals(0, ReviewDialog.getActionCount(activity));
        click(new LoginNotificationDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.vellato.android.funpicty", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(LoginNotificationDialog.getAsReviewed(activity));
        click(new LoginNotificationDialog(), DialogInterface.BUTTON_NEUTRAL);
        // Unlike ReviewDialog, the neutral button leaves this counter at 1. Only clearAll brings
        // it back to 0.
        assertEquals(1, LoginNotificationDialog.getActionCount(activity));
        LoginNotificationDialog.clearAll(activity);
        assertEquals(0, LoginNotificationDialog.getActionCount(activity));
    }

    /** On a screen that does not listen for its buttons, the log-in dialog's OK does nothing. */
    @Test
    public void loginDialogWithoutListener() {
        // The log-in dialog gets a different host activity here, one that does not listen for its
        // buttons.
        PushMessageActivity host = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
        LoginDialog dialog = new LoginDialog();
        Bundle args = new Bundle();
        args.putInt(LoginDialog.KEY_TYPE, LoginDialog.DIALOG_SIGNIN);
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "login");
        Host.await(() -> true);
        ((EditText) dialog.getDialog().findViewById(R.id.loginDialog_editUserName)).setText("someone");
        ((EditText) dialog.getDialog().findViewById(R.id.loginDialog_editPassword)).setText(Host.PASSWORD);
        dialog.getDialog().findViewById(R.id.loginDialog_okButton).performClick();
        // The dialog is still showing after OK, so the press did not dismiss it.
        assertTrue(dialog.getDialog().isShowing());
    }

    /** AppListFragment lists the published apps; PictureImageDetailFragment shows the detail layout. */
    @Test
    public void fragments() {
        AppListFragment apps = new AppListFragment();
        add(apps);
        // Assumes the fragment's root is a ViewGroup whose first child is the ListView.
        ListView list = (ListView) ((ViewGroup) apps.getView()).getChildAt(0);
        // The adapter appears only after the app list arrives, so the test pumps the looper and
        // services until it is set.
        Host.await(() -> list.getAdapter() != null);
        // Expects exactly two published apps to be listed.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((SodaApp) list.getAdapter().getItem(0)).isPublished());

        PictureImageDetailFragment detail = new PictureImageDetailFragment();
        add(detail);
        // The fragment is added with no arguments, and only checks that its layout was inflated.
        assertTrue(detail.getView().findViewById(R.id.detail_buttonShowComment) instanceof TextView);
    }
}
