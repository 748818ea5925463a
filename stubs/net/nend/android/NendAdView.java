package net.nend.android;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the nend ad SDK's banner view (not served): a plain view; loading an ad does
 * nothing.
 */
public class NendAdView extends RelativeLayout {
    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
    }

    public void loadAd() {
    }
}
