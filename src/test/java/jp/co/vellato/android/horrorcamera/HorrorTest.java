/*
 * Checks the horrorcamera model and helper classes under Robolectric with native graphics, so
 * bitmaps have their real sizes and pixels. setUp clears SettingManager's static mInstance by
 * reflection before getInstance, so each test gets settings built for its own activity instead of
 * a singleton left over from an earlier test. The tests cover the order of HorrorItemCollection
 * and its item images, SettingManager's defaults, purchase flags and gallery tab range, ViewUtil's
 * choice of ad view by locale and purchase, and BadgeDrawable drawn over a bitmap.
 */
package jp.co.vellato.android.horrorcamera;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.FrameLayout;

import net.nend.android.NendAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Locale;

import jp.adlantis.android.AdlantisView;
import jp.co.vellato.android.horrorcamera.model.HorrorItem;
import jp.co.vellato.android.horrorcamera.model.HorrorItemCollection;
import jp.co.vellato.android.horrorcamera.model.SettingManager;
import jp.co.vellato.android.horrorcamera.util.BadgeDrawable;
import jp.co.vellato.android.horrorcamera.util.ViewUtil;

import static org.junit.Assert.*;

/** The horrorcamera models: the item catalogue, the settings and the ad choice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HorrorTest {

    private Activity activity;
    private SettingManager settings;

    @Before
    public void setUp() throws Exception {
        Field instance = SettingManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setup() takes the activity through create, start and resume, so it has resources and a
        // window for setContentView.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        settings = SettingManager.getInstance(activity);
    }

    /** Free items first, then sets 04, 01, 02, 03; each item's icon and sampled layer. */
    @Test
    public void catalogueOrderGroupsAndImages() {
        HorrorItemCollection items = HorrorItemCollection.createHorrorItemCollection();
        HorrorItem.ItemType[] order = {HorrorItem.ItemType.FreeProduct, HorrorItem.ItemType.ChargedProduct04,
                HorrorItem.ItemType.ChargedProduct01, HorrorItem.ItemType.ChargedProduct02, HorrorItem.ItemType.ChargedProduct03};
        // Start index of the next group; each group must equal the slice that starts here. For
        // example, if the free group has 5 items, set 04 must equal items 5 up to 5 plus its own
        // size.
        int at = 0;
        for (HorrorItem.ItemType type : order) {
            HorrorItemCollection group = items.getChargedGroup(type);
            assertFalse(group.isEmpty());
            assertEquals(group, items.subList(at, at + group.size()));
            at += group.size();
        }
        // Reaching the end exactly shows that every item belongs to one of the five groups and
        // none lies outside them.
        assertEquals(items.size(), at);
        assertEquals(R.drawable.summer_03, items.get(0).getLayerRid());

        Resources res = activity.getResources();
        HorrorItem first = items.get(0);
        assertEquals(32, first.loadIconResource(res).getWidth());
        Bitmap layer = first.loadLayerResourcE(activity, 40, 50);
        // The 40 by 50 request gives a layer 45 wide, so the decode is sampled rather than scaled
        // to the exact size; BitmapEx gives the same 45 for ghost_01 in HelperTest.
        assertEquals(45, layer.getWidth());
        // Different colours at these two points show that the icon and the layer are separate
        // images.
        assertNotEquals(first.loadIconResource(res).getPixel(16, 16), layer.getPixel(20, 30));
    }

    /** Purchases are off until bought; defaults; the gallery tab index takes 0 to 4 only. */
    @Test
    public void settings() {
        assertFalse(settings.hasPurchased("set01"));
        // Before any purchase the map holds FALSE for a known set rather than having no entry for
        // it.
        assertEquals(Boolean.FALSE, settings.getPurchasedSte().get("set01"));
        settings.setPurchased("set01", true);
        assertTrue(settings.getPurchasedSte().get("set01"));
        // Buying set01 leaves set02 unbought.
        assertFalse(settings.getPurchasedSte().get("set02"));

        assertEquals(150, settings.getAlpha());
        assertEquals(1f, settings.getSaturation(), 0f);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, settings.getCameraId());
        assertFalse(settings.isInitializedDB());
        assertNull(settings.getProfileImageName());
        settings.setAlpha(80);
        settings.setProfileImageName("me.png");
        assertEquals(80, settings.getAlpha());
        assertEquals("me.png", settings.getProfileImageName());

        // The default tab index is 2.
        assertEquals(2, settings.getGalleryTabIndex());
        settings.setGalleyTabIndex(4);
        assertEquals(4, settings.getGalleryTabIndex());
        assertThrows(IllegalArgumentException.class, () -> settings.setGalleyTabIndex(5));
        assertThrows(IllegalArgumentException.class, () -> settings.setGalleyTabIndex(-1));
        // The rejected values 5 and -1 left the earlier 4 in place.
        assertEquals(4, settings.getGalleryTabIndex());
    }

    /**
     * The container carries R.id.adContainer so that ViewUtil can find it in the activity's
     * content view. Its placeholder child lets each check below see that setAdVisibility removes
     * existing children before adding an ad.
     */
    private FrameLayout adContainer() {
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.adContainer);
        container.addView(new FrameLayout(activity));
        activity.setContentView(container);
        return container;
    }

    /** The ad container is cleared, then Nend in ja_JP, Adlantis elsewhere, nothing once ads are removed. */
    @Test
    public void adChoice() {
        // Locale.setDefault changes the whole JVM, so the old default is restored in finally to
        // keep other tests from running under Japan or US.
        Locale before = Locale.getDefault();
        try {
            FrameLayout container = adContainer();
            Locale.setDefault(Locale.JAPAN);
            ViewUtil.setAdVisibility(activity);
            // One child, and it is the Nend view, so the placeholder was removed rather than kept
            // beside it.
            assertEquals(1, container.getChildCount());
            assertTrue(container.getChildAt(0) instanceof NendAdView);

            Locale.setDefault(Locale.US);
            ViewUtil.setAdVisibility(activity);
            assertEquals(1, container.getChildCount());
            assertTrue(container.getChildAt(0) instanceof AdlantisView);

            // After a purchase of "remove_ads" the container is emptied and gets no ad view.
            settings.setPurchased("remove_ads", true);
            ViewUtil.setAdVisibility(activity);
            assertEquals(0, container.getChildCount());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The horrorcamera badge over a bitmap keeps the picture and adds the badge top right. */
    @Test
    public void badgeOverBitmap() {
        BadgeDrawable badge = new BadgeDrawable(activity);
        badge.setText("2");
        Bitmap base = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.GREEN);
        Bitmap over = badge.getBitmapDrawable(activity.getResources(), base).getBitmap();
        // On a 90 by 90 base, the bottom-left point (5, 80) keeps the base colour and the
        // top-right point (60, 12) is the badge's red.
        assertEquals(Color.GREEN, over.getPixel(5, 80));
        assertEquals(Color.RED, over.getPixel(60, 12));
    }
}
