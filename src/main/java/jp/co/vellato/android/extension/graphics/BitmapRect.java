package jp.co.vellato.android.extension.graphics;

/**
 * Width and height of a bitmap, as BitmapEx.getBitmapSize reads them.
 */
public class BitmapRect {
    public final int width;
    public final int height;

    public BitmapRect(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
