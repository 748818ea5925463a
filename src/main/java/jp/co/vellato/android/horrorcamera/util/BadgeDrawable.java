/*
 * Draws a filled circle with centred text as a badge. It works either as a standalone Drawable
 * sized by its bounds or stamped onto a copy of a given bitmap. One TextPaint, set up in the
 * constructor, serves both paths. The setters change colour and text and call invalidateSelf so
 * any host view redraws.
 */
package jp.co.vellato.android.horrorcamera.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

public class BadgeDrawable extends Drawable {

	private String mText = "";
	private int mBackgourndColor = Color.RED;
	private int mTextColor = Color.WHITE;
	/**
	 * Starts at 36 by 36 so the intrinsic size is defined before the first bounds change.
	 */
	private Rect mBounds = new Rect(0, 0, 36, 36);
	private TextPaint mTextPaint;

	public BadgeDrawable(Context context) {
		super();
		mTextPaint = new TextPaint();
		mTextPaint.density = context.getResources().getDisplayMetrics().density;
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// Scales text by half the density; at density 2 that gives 24 pixels and at density 3 it
		// gives 36.
		final float size = 24F * (context.getResources().getDisplayMetrics().density / 2);
		mTextPaint.setTextSize(size);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}
	public int getBackgourndColor() {
		return mBackgourndColor;
	}
	public void setBackgourndColor(int backgourndColor) {
		this.mBackgourndColor = backgourndColor;
		invalidateSelf();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		mTextPaint.setColor(mTextColor);
		invalidateSelf();
	}
	public int getTextColor() {
		return mTextPaint.getColor();
	}

	public void setText(String text) {
		if (text == null) {
			// Null becomes empty text, so drawText never receives null.
			mText = "";
		} else {
			mText = text;
		}
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {

		final Paint paint = new Paint();
		paint.setColor(mBackgourndColor);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		// The radius is half the width, so the circle fits the bounds only when they are square.
		canvas.drawCircle(mBounds.width()/2, mBounds.height()/2, mBounds.width()/2, paint);

		// The baseline uses integer division on the width: 36 gives 36/4*3 = 27, and 38 also gives
		// 27.
		canvas.drawText(mText, mBounds.width()/2, mBounds.width()/4 * 3, mTextPaint);
	}

	@Override
	public void setAlpha(int alpha) {		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {		
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicHeight() {
		return mBounds.height();
	}

	@Override
	public int getIntrinsicWidth() {
		return mBounds.width();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		mBounds = bounds;
	}

	/**
	 * Copies the bitmap into a new ARGB_8888 bitmap and draws the badge there, leaving the source
	 * unchanged. For a 90 by 90 source the centre is (60, 30). The radius is 90/4 = 22 in integer
	 * division. The text baseline is 30/0.7, about 42.9.
	 */
	public BitmapDrawable getBitmapDrawable(final Resources r, final Bitmap bm) {
		final int width = bm.getWidth();
		final int height = bm.getHeight();
		
		final Bitmap newBm = Bitmap.createBitmap(width, height , Config.ARGB_8888);
		final Canvas canvas = new Canvas(newBm);
		canvas.drawBitmap(bm, 0, 0, new Paint());

		final Paint paint = new Paint();
		paint.setColor(mBackgourndColor);
		paint.setStrokeWidth(1.0F);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		final float circleCenterX = width / 1.5F;
		final float circleCenterY = height / 3F;
		canvas.drawCircle(circleCenterX, circleCenterY, height / 4, paint);

		canvas.drawText(mText, circleCenterX, circleCenterY/0.7F, mTextPaint);

		return new BitmapDrawable(r, newBm);
	}

}
