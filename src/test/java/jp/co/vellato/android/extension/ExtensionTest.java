/*
 * Exercises the bitmap helpers and GuiHelper against one Robolectric activity. bitmapEx chains
 * decoded, rotated, scaled, squared and saved bitmaps and checks their sizes at each step.
 * dialogsAndDrawables drives a toast, alert and list dialogs, and a state drawable. intents checks
 * what GuiHelper starts. Native graphics mode gives the bitmaps real pixels, so decode, scale and
 * compress produce real sizes.
 */
package jp.co.vellato.android.extension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jp.co.vellato.android.extension.graphics.BitmapEx;
import jp.co.vellato.android.funpicty.Host;
import jp.co.vellato.android.funpicty.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The helper code in jp.co.vellato.android.extension. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtensionTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own started Activity
     * and GuiHelper.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final GuiHelper gui = new GuiHelper(activity);

    /** Sampled decode, rotate, scale, square, size and save. */
    @Test
    public void bitmapEx() throws Exception {
        // The decoded bitmap is 45 wide; the rotation below shows it is 60 tall, half of the
        // resource's full height of 120 read on the next line.
        Bitmap layer = BitmapEx.decodeSampleSizedResouce(activity, R.drawable.ghost_01, 40, 50);
        assertEquals(45, layer.getWidth());
        assertEquals(120, BitmapEx.getBitmapSize(activity.getResources(), R.drawable.ghost_01).height);
        // Rotating by 90 swaps the sides: 45x60 becomes 60x45.
        Bitmap rotated = BitmapEx.rotateBitmap(layer, 90);
        assertEquals(60, rotated.getWidth());
        assertEquals(45, rotated.getHeight());
        // From 45x60, factors 2 and 1 give 45x120, so the first factor applies to the height and
        // the second to the width.
        Bitmap scaled = BitmapEx.createScaleBitmap(2f, 1f, layer);
        assertEquals(45, scaled.getWidth());
        assertEquals(120, scaled.getHeight());
        // For this 45x60 bitmap and a 40x40 request, the helper returns the same instance rather
        // than a new bitmap.
        assertSame(layer, BitmapEx.getSampleSizedBitmap(activity, layer, 40, 40));
        assertEquals(12, BitmapEx.createSquareBitmap(layer, 12).getHeight());
        // copy with false gives an immutable 12x12 bitmap. The square helper is then checked at
        // that same size and at a smaller size, and the source must stay unrecycled both times.
        Bitmap own = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(BitmapEx.createSquareBitmap(own, 12).isRecycled());
        assertEquals(6, BitmapEx.createSquareBitmap(own, 6).getWidth());
        assertFalse(own.isRecycled());
        File file = File.createTempFile("saved", ".png");
        BitmapEx.saveBitmap(file.getPath(), scaled, Bitmap.CompressFormat.PNG, 100);
        // The PNG holds the 45x120 scaled bitmap, so its bounds read back as width 45.
        assertEquals(45, BitmapEx.getBitmapSize(file.getPath()).width);
        assertFalse(BitmapEx.createScaleBitmap(1f, 1f, file.getPath()).isRecycled());
        // Decoding the 45-wide file for 20x20 gives 22, which is 45 halved with integer division.
        assertEquals(22, BitmapEx.decodeSampleSizedFile(file.getPath(), 20, 20).getWidth());
    }

    /** Toasts, alerts with their buttons and a choice dialog, state drawables, dip and pixel. */
    @Test
    public void dialogsAndDrawables() {
        gui.raiseToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        Dialog alert = gui.createSimpleAlertDialog("Title", "Message");
        alert.show();
        assertTrue(alert.isShowing());
        final int[] tapped = {0};
        // Clicking the negative button must reach this lambda with BUTTON_NEGATIVE as which.
        AlertDialog twoButtons = gui.createAlertDialog("Title", "Message", null, "OK", (d, which) -> tapped[0] = which, "No", true, null);
        twoButtons.show();
        twoButtons.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.await(() -> true);
        assertEquals(DialogInterface.BUTTON_NEGATIVE, tapped[0]);

        final int[] chosen = {-1};
        AlertDialog select = gui.createSelectDialog("Pick", new String[] {"a", "b"}, (d, which) -> chosen[0] = which);
        select.show();
        ListView list = select.getListView();
        // Clicking the second row must call the select listener with which = 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.await(() -> true);
        assertEquals(1, chosen[0]);

        // Pressed state shows the first resource, and an empty state set falls through to the
        // third.
        StateListDrawable states = gui.createStatesDrawable(R.drawable.icon_favorities_remove, 0, R.drawable.icon_favorities);
        states.setState(new int[] {android.R.attr.state_pressed});
        assertEquals(R.drawable.icon_favorities_remove, shadowOf(states.getCurrent()).getCreatedFromResId());
        states.setState(new int[] {});
        assertEquals(R.drawable.icon_favorities, shadowOf(states.getCurrent()).getCreatedFromResId());

        // Under Robolectric's default density of 1, 12 dip and 12 pixels convert to each other
        // unchanged.
        assertEquals(12, gui.convertDipToPixcel(12));
        assertEquals(12f, gui.convertPixcelToDip(12), 0f);
    }

    /** Sharing to a missing app fails; mail, a URI and a share go out as intents. */
    @Test
    public void intents() {
        assertFalse(gui.hasTwitterApp());
        // With checkActivities on, starting an intent that no activity resolves throws, and
        // postTextToTwitter must report false. It is switched off again so the intents below are
        // recorded without a matching activity.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(gui.postTextToTwitter("hi"));
        shadowOf(activity.getApplication()).checkActivities(false);

        gui.sendMail("a@example.com", "Subject", "Body", "Send with");
        // sendMail wraps the mail in a chooser, so the mail intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"a@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        gui.startUriAction("https://example.com/");
        assertEquals("https://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());

        gui.postShareIntent("Subject", "Text", "Share with");
        // The share also goes out as a chooser whose EXTRA_INTENT carries the text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Text", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(gui.getUserAgent());
    }
}
