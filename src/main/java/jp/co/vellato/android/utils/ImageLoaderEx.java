/*
 * Extends Volley's ImageLoader with factory methods that build ImageListener callbacks binding a
 * load result to an ImageView. Volley may call onResponse with a null bitmap while a request is
 * pending and again when the image arrives. Each listener therefore uses the bitmap only when it
 * is non-null, and otherwise leaves or sets a placeholder. The variants differ in whether they
 * hide a ProgressBar, fade the image in, or show a loading resource.
 */
package jp.co.vellato.android.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class ImageLoaderEx extends ImageLoader {

	public ImageLoaderEx(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}

	public static ImageListener getImageListener(final ImageView view,
			final ProgressBar progressBar,
			final int errorImageResId) {
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A resource id of 0 means none, so the view is cleared instead.
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				} else {
					view.setImageBitmap(null);
				}

				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				view.setVisibility(View.VISIBLE);
				// The progress bar stays visible through a null-bitmap call. It is hidden only
				// once a bitmap arrives or an error is reported.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());

					if (progressBar != null) {
						progressBar.setVisibility(View.INVISIBLE);
					}
				}
			}
		};
	}

	public static ImageListener getImageListener(final ImageView view,
			final ProgressBar progressBar,
			final int errorImageResId,
			final boolean enableAnimation) {
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				} else {
					view.setImageBitmap(null);
				}

				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				view.setVisibility(View.VISIBLE);
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
					if (enableAnimation) {
						// Fades from fully transparent to opaque over 200 ms after the bitmap is
						// set.
						AlphaAnimation alpha = new AlphaAnimation(0, 1);
						alpha.setDuration(200);
						view.startAnimation(alpha);
					}

					if (progressBar != null) {
						progressBar.setVisibility(View.INVISIBLE);
					}
				}
			}
		};
	}

	public static ImageListener getImageListener(final ImageView view,
			final int laodingImage,
			final int errorImageResId) {
		// This overload turns the fade-in on.
		return getImageListener(view, laodingImage, errorImageResId, true);
	}

	public static ImageListener getImageListener(final ImageView view,
			final int laodingImage,
			final int errorImageResId, final boolean enableAnimation) {
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.setVisibility(View.VISIBLE);
				if (errorImageResId != 0) {
					view.setImageResource(laodingImage);
				} else {
					view.setImageBitmap(null);
				}

				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				} else {
					view.setImageBitmap(null);
				}
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				view.setVisibility(View.VISIBLE);
				// A null-bitmap response (still loading) shows laodingImage.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
					if (enableAnimation) {
						AlphaAnimation alpha = new AlphaAnimation(0, 1);
						alpha.setDuration(200);
						view.startAnimation(alpha);
					}
				} else if (laodingImage != 0) {
					view.setImageResource(laodingImage);
				}
			}
		};
	}
}
