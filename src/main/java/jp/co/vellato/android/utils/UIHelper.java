package jp.co.vellato.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Small UI helpers bound to one Activity; a null activity makes showToast do nothing.
 */
public class UIHelper {
	private Activity mActivity;
	
	public UIHelper(Activity activity) {
		mActivity = activity;
	}
	
	
	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}
	
	public void showToast(final String msg, final int duration) {
		if (duration != Toast.LENGTH_SHORT && duration != Toast.LENGTH_LONG) {
			throw new IllegalArgumentException("duration must be Toast.LENGTH_SHORT or Toast.LENGTH_LONG");
		}
		
		if (mActivity != null) {
			// Posting to the UI thread lets this be called from background threads.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, msg, duration).show();
				}
			});
		}
	}
	
	
	/**
	 * Convert dip value to pixcel value.
	 * @param dp the size of dip.
	 * @return size of pixcel.
	 */
	public int getPixelFromDip(int dp){
		WindowManager wm = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Uses density, not scaledDensity, so the user's font scale does not change layout sizes;
		// at 3.0, 10 dp gives (int)(30 + 0.5) = 30 px. The +0.5 rounds to the nearest pixel.
		float displayScale = dm.density;

		return (int)(dp * displayScale + 0.5f);
	}
}
