package jp.adlantis.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdLantis ad SDK's banner view (not served): a plain view that shows no ad.
 */
public class AdlantisView extends FrameLayout {
    public AdlantisView(Context context) {
        super(context);
    }

    public void setPublisherID(String publisherId) {
    }
}
