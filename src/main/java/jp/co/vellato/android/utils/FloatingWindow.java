/*
 * Wraps a caller's view in a full-screen popup. The view fills a FrameLayout whose translucent
 * grey background shows around it as a border of PADDING dp, converted to pixels once at
 * construction. show and dismiss only forward to the single focusable PopupWindow built in the
 * constructor.
 */
package jp.co.vellato.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;

public class FloatingWindow {
	/**
	 * Read only by the constructor, so a change affects windows built afterwards, not ones that
	 * already exist.
	 */
	public static float PADDING = 32f; // 32dp
	private PopupWindow mWindow;
	private Context mContext;
	private int mPaddingPixcel;

	public FloatingWindow(Context context, View popupView) {
		mContext = context;

		ViewGroup mainVIew = new FrameLayout(mContext);
		LayoutParams mainLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainVIew.setLayoutParams(mainLayout);
		mainVIew.setBackgroundColor(Color.parseColor("#88a9a9a9"));

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics metrics =new DisplayMetrics();
		disp.getMetrics(metrics);

		// densityDpi / 160 is the dp-to-pixel scale; at 480 dpi, 32 * 3 = 96 px on each side. The
		// int cast truncates any fraction.
		mPaddingPixcel =  (int) (PADDING * (metrics.densityDpi / 160f));
		mainVIew.setPadding(mPaddingPixcel, mPaddingPixcel, mPaddingPixcel, mPaddingPixcel);

		mainVIew.addView(popupView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) );
		// The final true makes the popup focusable, so it can take focus while shown.
		mWindow = new PopupWindow(mainVIew ,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public void show(View parent) {
		// Centred on the parent's window; the padding insets the view evenly on every side.
		mWindow.showAtLocation(parent,  Gravity.CENTER, 0 ,0);
	}
}
