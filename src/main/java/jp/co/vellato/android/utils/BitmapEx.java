package jp.co.vellato.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * [概要] このクラスはBitmapの読み込み、保存、変形を行う際に必要なAPIを提供する
 * 
 */
public class BitmapEx {

    // ビットマップ回転後Bitmap作成
    public static Bitmap rotateBitmap(Bitmap bitmap, float orientation) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    width, height, matrix, true);
            return rotatedBitmap;
        } else {
            return null;
        }
    }

    /**
     * Bitmapファイル保存メソッド
     * 
     * @param path - 保存先パス
     * @param bitmap - 保存対象ビットマップ
     * @param quality - 品質
     * @throws IOException Bitmap保存に失敗(ファイル・ストリームクローズ)。
     * 
     * @note このメソッドは保存形式を指定しないため、PNGが使用されます。
     * @see FileEx#writeBitmapAsPng(Bitmap, String) (pngのみ対象)
     * @see FileEx#writeBitmapAsJpeg(Bitmap, String, int) (jpegのみ対象)
     */
    @Deprecated
    public static void saveBitmap(String path, Bitmap bitmap, int quality)
            throws IOException {

        saveBitmap(path, bitmap, Bitmap.CompressFormat.PNG, quality);

    }

    /**
     * image save method
     * 
     * @param path the first argument of save path
     * @param bitmap the second argument of save image data
     * @param format the third argument of save image format
     * @param quality the fourth argument of save image quality
     * @throws IOException undeveloped exception
     */
    @Deprecated
    public static void saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality)
            throws IOException {

        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(format, quality, out);
        out.close();
    }

    /**
     * create loaded sized down bitmap.
     * 
     * @param filename path at file written
     * @param width desired width
     * @param height desired height
     * @return bitmap object of Bitmap
     */
    public static Bitmap decodeSampleSizedFile(String filename, int width, int height) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With this flag set the first decode only fills outWidth and outHeight and returns no
        // bitmap, so the file is read twice.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opt);
        int sampleSize = getSampleSize(opt.outWidth, opt.outHeight, width, height);
        // 実際にデータを取得する
        opt.inJustDecodeBounds = false; // データを取得するフラグを立てる
        opt.inSampleSize = sampleSize; // 算出したサンプルサイズで画像を取得
        return BitmapFactory.decodeFile(filename, opt);

    }

    /**
     * create loaded sized down bitmap.
     * 
     * @param context the first argument of activity context
     * @param resourceId the second argument of resource id
     * @param width the third argument of desired width
     * @param height the fourth argument of desired height
     * @return bitmap object of Bitmap
     */
    public static Bitmap decodeSampleSizedResouce(Context context, int resourceId, int width,
            int height) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, opt);
        int sampleSize = getSampleSize(opt.outWidth, opt.outHeight, width, height);
        opt.inJustDecodeBounds = false; // データを取得するフラグを立てる
        opt.inSampleSize = sampleSize; // 算出したサンプルサイズで画像を取得
        return BitmapFactory.decodeResource(context.getResources(), resourceId, opt);

    }

    /**
     * create loaded sized down bitmap.
     * 
     * @param context the first argument of activity context
     * @param uri the second argument of write file source uri
     * @param width the third argument of output width
     * @param height the fourth argument of output height
     * @return bitmap object of Bitmap
     * @throws IOException undeveloped exception
     */
    public static Bitmap decodeSampleSizedStream(Context context, Uri uri, int width, int height)
            throws IOException {

        // サンプルサイズを取得する
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(inputStream, null, opt);
        inputStream.close();
        int sampleSize = getSampleSize(opt.outWidth, opt.outHeight, width, height);

        // 実際にデータを取得する
        opt.inJustDecodeBounds = false; // データを取得するフラグを立てる
        opt.inSampleSize = sampleSize; // 算出したサンプルサイズで画像を取得
        // 最初のストリームは読み込み済みのため、InputStreamはopenし直す
        inputStream = context.getContentResolver().openInputStream(uri);
        Bitmap retBitmap = BitmapFactory.decodeStream(inputStream, null, opt);
        inputStream.close();
        return retBitmap;

    }

    /**
     * @param context activity context
     * @param orgBm original bitmap
     * @param width width of output bitmap
     * @param height height of output bitmap
     * @return scaled bitmap
     */
    public static Bitmap getSampleSizedBitmap(Context context, Bitmap orgBm, int width, int height) {
        // The scale step divides by the same power of two that a decoder would use, but it works
        // on a bitmap already in memory.
        int sampleSize = getSampleSize(orgBm.getWidth(), orgBm.getHeight(), width, height);
        if (sampleSize != 1) {

            return Bitmap.createScaledBitmap(orgBm, orgBm.getWidth() / sampleSize,
                    orgBm.getHeight() / sampleSize, true);
        } else {
            // When no reduction is needed the caller gets back the same instance, not a copy.
            return orgBm;
        }
    }

    /**
     * 2のべき乗のサンプルサイズを取得する
     * 
     * @param outWidth ダウンサンプリングしたい画像の幅
     * @param outHeight ダウンサンプリングしたい画像の高さ
     * @param leastWidth 縮小サイズの幅
     * @param leastHeight 縮小サイズの高さ
     * @return サンプルサイズ
     */
    private static int getSampleSize(int outWidth, int outHeight, int leastWidth, int leastHeight) {

        int w = outWidth;
        int h = outHeight;
        int sampleSize = 1;
        // 指定したサイズを下回らない範囲で幅と高さを２で割り続ける
        while (true) {
            // Halving stops as soon as either dimension would fall below its minimum, so the
            // result never shrinks the image below the requested size. For 4000x3000 with a
            // minimum of 500x500 the loop runs twice and returns 4, giving 1000x750.
            if (w / 2 < leastWidth || h / 2 < leastHeight) {
                break;
            }
            w /= 2;
            h /= 2;
            sampleSize *= 2;
        }

        // The result is always a power of two and at least 1; a source already smaller than the
        // request gives 1.
        return sampleSize;
    }

    /**
     * [メソッド概要]Uri先のファイルを指定のサイズへ抑え、Bitmapとして返す
     * [メソッド詳細]OutOfMemory対策として使用
     * 
     * @param context コンテキスト
     * @param uri データのuri
     * @param desiredWidth 望まれる横幅
     * @param desiredHeight 望まれる縦幅
     * @return 画像をサイズでサンプリングしたBitmap
     * @throws IOException undeveloped exception
     */
    public static Bitmap loadOptimizedBitmap(Context context, Uri uri, final int desiredWidth,
            final int desiredHeight) throws IOException {
        try {
            // まず実際に読み込む前に画像サイズだけチェック
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, new Rect(-1, -1, -1, -1), opt);
            inputStream.close();
            // 実際には画像の中身を読み込まず、画像サイズを読み込み
            int width = opt.outWidth;
            int height = opt.outHeight;
            // できるかぎり大きい2のべき乗数でわって画像をさげる
            int sampleSize = 1;
            // This repeats the getSampleSize loop inline; the two must stay in step so every
            // loader picks the same sample size.
            while (true) {
                if (width / 2 < desiredWidth || height / 2 < desiredHeight)
                    break;
                width /= 2;
                height /= 2;
                sampleSize *= 2;
            }
            // 実際にデータを取得
            opt.inJustDecodeBounds = false; // データを取得するフラグを立てる
            opt.inSampleSize = sampleSize; // 算出したサンプルサイズで画像を取得
            // 最初のストリームは読み込み済みのため、InputStreamはopenし直す
            inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap retBitmap = BitmapFactory.decodeStream(inputStream, new Rect(-1, -1, -1, -1),
                    opt);
            inputStream.close();
            return retBitmap;
        } catch (FileNotFoundException e) {
            throw e;
        }
    }

    // 指定した幅と高さに収まるように大きい場合は画像を縮小する
    public static Bitmap createStrechBitmap(String fileName, int width, int height)
            throws IOException {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, o);

        // Find the scale value.
        int scaleW = o.outWidth / width + 1;
        int scaleH = o.outHeight / height + 1;
        // The larger ratio is used so that both dimensions fit inside the requested box.
        o.inSampleSize = Math.max(scaleW, scaleH);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, o);

    }

    public static Bitmap createScaleBitmap(float scaleY, float scaleX, String filepath) {

        Bitmap orginBitmap = BitmapFactory.decodeFile(filepath);

        int orginX = orginBitmap.getWidth();
        int orginY = orginBitmap.getHeight();

        // 変化後のサイズを設定
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // 設定したサイズでBitmapの画像を変換
        Bitmap newBitmap = Bitmap.createBitmap(orginBitmap, 0, 0, orginX, orginY, matrix, true);
        // 変換結果が元画像と同一の場合は解放しない
        if (newBitmap != orginBitmap) {
            orginBitmap.recycle();
        }
        return newBitmap;

    }

    public static Bitmap createScaleBitmap(float scaleY, float scaleX, Bitmap orginBitmap) {

        int orginX = orginBitmap.getWidth();
        int orginY = orginBitmap.getHeight();

        // 変化後のサイズを設定
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // 設定したサイズでBitmapの画像を変換
        Bitmap newBitmap = Bitmap.createBitmap(orginBitmap, 0, 0, orginX, orginY, matrix, true);

        // The source bitmap is left alone here; the caller still owns it and decides when to
        // recycle it.
        return newBitmap;

    }

    // 画像を正方形に切り出し、指定サイズに縮小する
    public static Bitmap createSquareBitmap(Context context, String path, int size) {
        Bitmap b = null;
        try {
            // 元画像の情報を取得
            b = loadOptimizedBitmap(context, Uri.fromFile(new File(path)), size, size);
        } catch (IOException e) {
            e.printStackTrace();
            // Null is returned when the Uri cannot be opened, so callers must check for it.
            return null;
        }
        // The same for a file that cannot be decoded.
        if (b == null) {
            return null;
        }
        int width = b.getWidth(); // 幅
        int height = b.getHeight(); // 高さ

        // 元画像を正方形に切り出す
        if (width > height) {
            // The longer side is centre-cropped; a 400x300 image is cut from x=50 to give 300x300.
            b = Bitmap.createBitmap(b, (width - height) / 2, 0, height, height);
        } else {
            b = Bitmap.createBitmap(b, 0, (height - width) / 2, width, width);
        }
        b = Bitmap.createScaledBitmap(b, size, size, true);
        return b;

    }

    /**
     * [メソッド概要] バイト配列からBitmapを生成し、切り抜きと画像幅の変更を行う
     * [詳細] BitmapFactory.Optionsクラスをnewするため、状況によってOutOfMemoryErrorが発生する可能性があるので、
     * 呼び出し元ではOutOfMemoryErrorをキャッチすること。
     * 
     * @param b ダウンサンプリングしたい画像のバイト配列
     * @param size 生成後の画像の幅
     * @throws OutOfMemoryError
     * @return 生成されたBitmap
     */
    public static Bitmap createSquareBitmap(byte[] b, int size) throws OutOfMemoryError {
        // 元画像の情報を取得
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDither = true;
        // If the bytes cannot be decoded bmp is null and the next line throws.
        Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length, opt);
        int height = bmp.getHeight();
        int width = bmp.getWidth();

        // 元画像を正方形に切り出す
        if (width > height) {
            bmp = Bitmap.createBitmap(bmp, (width - height) / 2, 0, height, height);
        } else {
            bmp = Bitmap.createBitmap(bmp, 0, (height - width) / 2, width, width);
        }
        bmp = Bitmap.createScaledBitmap(bmp, size, size, true);
        return bmp;
    }

    public static Bitmap createSquareBitmap(Bitmap orgBm, int size) {
        int height = orgBm.getHeight();
        int width = orgBm.getWidth();

        // 元画像を正方形に切り出す
        Bitmap newBitmap = null;
        if (width > height) {
            newBitmap = Bitmap.createBitmap(orgBm, (width - height) / 2, 0, height, height);
        } else {
            newBitmap = Bitmap.createBitmap(orgBm, 0, (height - width) / 2, width, width);
        }
        Bitmap resizedBm = Bitmap.createScaledBitmap(newBitmap, size, size, true);
        // 切り出し結果が元画像や戻り値と同一の場合は解放しない
        if (newBitmap != resizedBm && newBitmap != orgBm) {
            newBitmap.recycle();
        }
        return resizedBm;
    }

}
