/*
 * Drives SignupActivity, MyProfileActivity and ProfileEditActivity through their views against
 * Parse, checking toasts, started activities and the saved user. Each test starts from Host.reset,
 * and most sign up a fresh user with Host.signUp. submit opens LoginDialog and types into it.
 * assertToast waits for a toast, compares it with a string resource, then clears toasts so the
 * next check cannot match an old one.
 */
package jp.co.vellato.android.funpicty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jp.co.vellato.android.funpicty.dialog.LoginDialog;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.utils.FileEx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, log-in, my profile and profile editing. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /** Opens the sign-up or log-in dialog, types the id and password, and taps OK. */
    static void submit(SignupActivity signup, int button, String id, String password) {
        signup.findViewById(button).performClick();
        Host.await(() -> true);
        // The sign-up button and the log-in text both open LoginDialog under the tag "login";
        // which button was clicked decides whether OK signs up or logs in.
        LoginDialog dialog = (LoginDialog) signup.getSupportFragmentManager().findFragmentByTag("login");
        ((EditText) dialog.getDialog().findViewById(R.id.loginDialog_editUserName)).setText(id);
        ((EditText) dialog.getDialog().findViewById(R.id.loginDialog_editPassword)).setText(password);
        dialog.getDialog().findViewById(R.id.loginDialog_okButton).performClick();
        Host.await(() -> true);
    }

    static void assertToast(int message) {
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
        // Clearing toasts makes the next assertToast wait for a new toast instead of reading this
        // one.
        ShadowToast.reset();
    }

    /** Sign up (with the 6-character checks), the initial profile, then ProfileEditActivity. */
    @Test
    public void signUpSetsTheInitialProfile() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // nanoTime makes the id differ on every run, so sign-up is not rejected as taken.
        String id = "new" + System.nanoTime();
        // "short" has 5 characters and fails the name check; the next call keeps a valid id but
        // uses the 5-character password "12345".
        submit(signup, R.id.signup_signupButton, "short", Host.PASSWORD);
        assertToast(R.string.funpicty_msg_error_name_input);
        submit(signup, R.id.signup_signupButton, id, "12345");
        assertToast(R.string.funpicty_msg_error_password_input);
        submit(signup, R.id.signup_signupButton, id, Host.PASSWORD);

        // Sign-up completes asynchronously; success starts ProfileEditActivity and finishes
        // SignupActivity.
        Host.await(() -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signup.isFinishing());
        assertEquals(id, ParseUser.getCurrentUser().getUsername());
        // The sign-up flag stays false here; AppStartTest shows FunpictyApp.onCreate setting it
        // for a logged-in user.
        assertFalse(FunpictyConfig.Setting.getInstance(signup).isSignupComplete());
        // The initial profile is written after sign-up, so the user is fetched repeatedly until
        // screenName reads "No Name"; the profile image must then be set as well.
        Host.await(() -> "No Name".equals(ParseUser.getCurrentUser().fetch().getString("screenName")));
        assertNotNull(ParseUser.getCurrentUser().getParseFile("profileImage"));
    }

    /** A taken id shows the duplicate error (202); a wrong password the log-in error; then log in. */
    @Test
    public void duplicateIdAndLogIn() throws Exception {
        // Host.signUp returns the new id; logging out leaves that id taken on the server.
        String id = Host.signUp();
        ParseUser.logOut();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Signing up again with the same id fails; Parse reports a taken user name as 202, which
        // shows the duplicate-id message.
        submit(signup, R.id.signup_signupButton, id, Host.PASSWORD);
        assertToast(R.string.funpicty_msg_error_duplicate_userid);
        submit(signup, R.id.signup_loginText, id, "wrong-password");
        assertToast(R.string.funpicty_msg_error_fail_login);
        submit(signup, R.id.signup_loginText, id, Host.PASSWORD);
        // A successful log-in finishes SignupActivity and leaves this user as the current user.
        Host.await(signup::isFinishing);
        assertEquals(id, ParseUser.getCurrentUser().getUsername());
    }

    /** The Twitter button goes through the sign-in stand-in to the log-in failure toast. */
    @Test
    public void twitterLogInFails() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        signup.findViewById(R.id.signup_signupTwitterButton).performClick();
        assertToast(R.string.funpicty_msg_error_fail_login);
        // No log-in happened, so there is still no current user after the toast.
        assertNull(ParseUser.getCurrentUser());
    }

    /** My profile shows my name and posts; delete removes a post from the list and the server; log out. */
    @Test
    public void myProfileListsAndDeletesPosts() throws Exception {
        Host.signUp();
        // The screen name is saved before MyProfileActivity is built, so the screen reads "Mika"
        // from the start.
        ParseUser.getCurrentUser().put("screenName", "Mika");
        ParseUser.getCurrentUser().save();
        PictureImage post = Host.post("my post", "jp.co.vellato.android.funpicty");
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertEquals("Mika", ((TextView) profile.findViewById(R.id.myprofile_screenNameText)).getText().toString());
        ListView list = (ListView) profile.findViewById(android.R.id.list);
        // The list fills after its query returns; the one post made above is expected.
        Host.await(() -> list.getChildCount() == 1);
        View delete = list.getChildAt(0).findViewById(R.id.contents_deleteButton);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The row leaves the adapter at once, before the server delete. The await below then
        // counts the post's object id until none is left.
        assertEquals(0, list.getAdapter().getCount());
        Host.await(() -> ParseQuery.getQuery(PictureImage.class).whereEqualTo("objectId", post.getObjectId()).count() == 0);

        // As the asserts show, menu item 11 starts ProfileEditActivity, and item 12 logs out and
        // finishes the screen.
        shadowOf(profile).clickMenuItem(11);
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        shadowOf(profile).clickMenuItem(12);
        assertTrue(profile.isFinishing());
        assertNull(ParseUser.getCurrentUser());
    }

    /** Save stays off until the name changes; an empty name shows the error; Save uploads only the name shown. */
    @Test
    public void editProfileName() throws Exception {
        Host.signUp();
        ParseUser.getCurrentUser().put("screenName", "Before");
        ParseUser.getCurrentUser().save();
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.editProfile_editName);
        Button save = (Button) edit.findViewById(R.id.editProfile_Savebutton);
        // The field starts with the saved name, and Save starts off because nothing has changed.
        assertEquals("Before", name.getText().toString());
        assertFalse(save.isEnabled());
        name.setText("");
        assertEquals(edit.getString(R.string.funpicty_msg_error_name_length), name.getError().toString());
        assertFalse(save.isEnabled());
        name.setText("After");
        assertTrue(save.isEnabled());
        // Save is clicked with an empty name, and the local user still holds "Before", so nothing
        // was put.
        name.setText("");
        save.performClick();
        assertEquals("Before", ParseUser.getCurrentUser().getString("screenName"));
        name.setText("After");
        // Returning to the saved name counts as no change, so Save again leaves "Before".
        name.setText("Before");
        save.performClick();
        assertEquals("Before", ParseUser.getCurrentUser().getString("screenName"));
        name.setText("After");
        // A real change is saved and the activity finishes; fetch reads the new name back from the
        // server.
        save.performClick();
        Host.await(edit::isFinishing);
        assertEquals("After", ParseUser.getCurrentUser().fetch().getString("screenName"));
    }

    /** A cropped picture that comes back turns Save on, and Save uploads it. */
    @Test
    public void editProfilePicture() throws Exception {
        Host.signUp();
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        Button save = (Button) edit.findViewById(R.id.editProfile_Savebutton);
        // A JPEG is written as icon.jpeg in the external cache before the result is delivered; the
        // await on Save then shows that this file plus the result counts as a changed picture.
        FileEx.writeBitmapAsJpeg(BitmapFactory.decodeResource(edit.getResources(), R.drawable.profile_image),
                new File(edit.getExternalCacheDir(), "icon.jpeg").getPath(), 90);
        // Called directly to deliver the crop result with RESULT_OK and an empty intent.
        edit.onActivityResult(0x1003, Activity.RESULT_OK, new Intent());
        Host.await(save::isEnabled);
        save.performClick();
        Host.await(edit::isFinishing);
        assertNotNull(ParseUser.getCurrentUser().fetch().getParseFile("profileImage"));
    }
}
