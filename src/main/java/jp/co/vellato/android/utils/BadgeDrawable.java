/*
 * Paints a filled circle in a background colour with centred bold text on top, sized to a 36x36
 * box by default. The text, text colour and background setters update state and call
 * invalidateSelf so the host redraws. onBoundsChange replaces the box that draw and the intrinsic
 * size methods read. getBitmapDrawable reuses the same text paint and background colour to stamp
 * the badge onto a new bitmap holding a given image.
 */
package jp.co.vellato.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

/**
 * マーカー用バッヂ描画用クラス
 * 
 */
public class BadgeDrawable extends Drawable {

	private String mText = "";
	private int mBackgourndColor = Color.RED;
	private int mTextColor = Color.WHITE;
	/**
	 * Until onBoundsChange runs, this default makes both intrinsic sizes 36.
	 */
	private Rect mBounds = new Rect(0, 0, 36, 36);
	private TextPaint mTextPaint = new TextPaint();

	/**
	 * data default constructor for create marker badgedrawable.
	 * 
	 * @param context
	 *            activity context
	 */
	public BadgeDrawable(Context context) {
		// 引数のcontextが保持するDensityを見る
        mTextPaint.density = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Text size scales with display density: at density 2.0 it is 24 * 1 = 24, and at 3.0 it
        // is 36.
        float d = 24 * (context.getResources().getDisplayMetrics().density / 2);
        mTextPaint.setTextSize(d);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * 背景色を取得
	 * 
	 * @return 背景色
	 */
	public int getBackgourndColor() {
		return mBackgourndColor;
	}

	/**
	 * 背景色を設定
	 * 
	 * @param backgourndColor
	 *            背景色
	 */
	public void setBackgourndColor(int backgourndColor) {
		this.mBackgourndColor = backgourndColor;
		invalidateSelf();
	}

	/**
	 * テキストの色を設定
	 * 
	 * @param color
	 *            テキストの色
	 */
	public void setTextColor(int color) {
		mTextColor = color;
		mTextPaint.setColor(mTextColor);
		invalidateSelf();
	}

	/**
	 * テキストの色を取得
	 * 
	 * @return テキストの色
	 */
	public int getTextColor() {
		// Reads the paint, which setTextColor keeps equal to mTextColor.
		return mTextPaint.getColor();
	}

	/**
	 * 描画するテキストを設定
	 * 
	 * @param text
	 *            描画するテキスト
	 */
	public void setText(String text) {
		// Null is stored as an empty string so draw always gets a non-null text.
		if (text == null) {
			mText = "";
		} else {
			mText = text;
		}
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// 背景の円を塗りつぶして描画する
		Paint paint = new Paint();
		paint.setColor(mBackgourndColor);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// The centre is measured from the canvas origin, not from mBounds.left or top, and the
		// radius is half the width.
		canvas.drawCircle(mBounds.width() / 2, mBounds.height() / 2, mBounds.width() / 2, paint);
		// The text baseline is three quarters of the width down; for a width of 36 that is x 18, y
		// 27 after integer division.
		canvas.drawText(mText, mBounds.width() / 2, (mBounds.width() / 4) * 3, mTextPaint);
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
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Keeps the passed Rect itself, not a copy.
		mBounds = bounds;
	}

	/**
	 * 指定されたBitmapを元にバッヂをつけたBitmapDrawableを作成し返す
	 * 
	 * @param res
	 *            resource
	 * @param bitmap
	 *            元となる画像
	 * @return バッヂが描画されたBitmapDrawable
	 */
	public BitmapDrawable getBitmapDrawable(Resources res, Bitmap bitmap) {
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		// キャンバスを作成して、そこにまず元画を描画する
		Bitmap overlayBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlayBm);
		canvas.drawBitmap(bitmap, 0f, 0f, new Paint());
		
		// バッチを描画
		Paint paint = new Paint();
		paint.setColor(mBackgourndColor);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		float left = w / 1.5f;
		float top = h / 3.0f;
		// For a 90x60 bitmap the centre is (60, 20) and the radius is 60 / 4 = 15; the text
		// baseline is 20 / 0.7, about 28.6.
		canvas.drawCircle(left, top, h / 4, paint);
		canvas.drawText(mText, left, top / 0.7f, mTextPaint);
		return new BitmapDrawable(res, overlayBm);
	}

}
