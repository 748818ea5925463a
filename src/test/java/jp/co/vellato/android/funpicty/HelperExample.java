/*
 * Exercises horrorcamera helper code on a plain Activity and prints the results instead of
 * asserting them. It loads the item catalogue and its set01 group, reads SettingManager's purchase
 * flag and alpha, and lets ViewUtil put an ad view into a container. Finally it shows a GuiHelper
 * alert.
 */
package jp.co.vellato.android.funpicty;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.vellato.android.extension.GuiHelper;
import jp.co.vellato.android.horrorcamera.R;
import jp.co.vellato.android.horrorcamera.model.HorrorItem;
import jp.co.vellato.android.horrorcamera.model.HorrorItemCollection;
import jp.co.vellato.android.horrorcamera.model.SettingManager;
import jp.co.vellato.android.horrorcamera.util.ViewUtil;

/**
 * Example (not a test) of the helper code that the app itself does not call: the horrorcamera
 * catalogue, its settings and ad choice, and a GuiHelper dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperExample {

    @Test
    public void example() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorrorItemCollection items = HorrorItemCollection.createHorrorItemCollection();
        System.out.println(items.size() + " horror items, " + items.getChargedGroup(HorrorItem.ItemType.ChargedProduct01).size() + " in set01");

        SettingManager settings = SettingManager.getInstance(activity);
        System.out.println("set01 bought: " + settings.hasPurchased("set01") + ", alpha: " + settings.getAlpha());

        FrameLayout adContainer = new FrameLayout(activity);
        // The container carries the horrorcamera adContainer id and becomes the whole content view
        // before ViewUtil.setAdVisibility runs.
        adContainer.setId(R.id.adContainer);
        activity.setContentView(adContainer);
        ViewUtil.setAdVisibility(activity);
        // getChildAt(0) returns null if ViewUtil added no view, and the getClass() call would then
        // throw.
        System.out.println("ad view: " + adContainer.getChildAt(0).getClass().getSimpleName());

        Dialog dialog = new GuiHelper(activity).createSimpleAlertDialog("Funpicty", "Hello from GuiHelper");
        dialog.show();
        System.out.println("dialog showing: " + dialog.isShowing());
    }
}
