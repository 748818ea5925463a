package jp.co.vellato.android.funpicty.uniils;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader, bounded by the byte size it is built with.
 */
public class VolleyCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public VolleyCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    /**
     * The key under which ImageLoader.get(url, listener) caches the image of url.
     */
    public static String generateKey(String url) {
        return "#W0#H0#S" + ImageView.ScaleType.CENTER_INSIDE.ordinal() + url;
    }
}
