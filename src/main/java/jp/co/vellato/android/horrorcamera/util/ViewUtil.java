/*
 * Fills the activity's ad container with an ad view, or leaves it empty once the remove_ads
 * purchase flag is set. The device's default locale chooses between the two ad libraries.
 */
package jp.co.vellato.android.horrorcamera.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Locale;

import jp.adlantis.android.AdlantisView;
import jp.adlantis.android.utils.AdlantisUtils;
import jp.co.vellato.android.utils.Logger;
import jp.co.vellato.android.horrorcamera.R;
import jp.co.vellato.android.horrorcamera.model.SettingManager;

import net.nend.android.NendAdView;

public class ViewUtil {

	public static void setAdVisibility(Activity activity) {
		// The layout must contain R.id.adContainer; otherwise findViewById returns null and the
		// next line fails.
		final ViewGroup adContainer = ((ViewGroup)activity.findViewById(R.id.adContainer));
		// Clearing first lets this method run again, for example after a purchase, without
		// stacking ad views.
		adContainer.removeAllViews();

		if (SettingManager.getInstance(activity).hasPurchased("remove_ads")) {
			Logger.d("Hide Ad");
		} else {
			// Matches only the exact ja_JP locale; other Japanese locales fall through to the
			// second ad view.
			if (Locale.getDefault().equals(Locale.JAPAN)) {
				final NendAdView nendAdView = new NendAdView(activity.getApplicationContext(), 0, "YOUR_NEND_API_KEY");
				nendAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				nendAdView.setGravity(Gravity.CENTER_HORIZONTAL);
				adContainer.addView(nendAdView);
				nendAdView.loadAd();
			} else {
				final AdlantisView adlantisView = new AdlantisView(activity);
				adlantisView.setPublisherID("YOUR_ADLANTIS_PUBLISHER_ID");
				// The height is taken from the Adlantis helper in pixels.
				adContainer.addView(adlantisView, ViewGroup.LayoutParams.MATCH_PARENT, AdlantisUtils.adHeightPixels(activity));
			}

		}
	}
}
