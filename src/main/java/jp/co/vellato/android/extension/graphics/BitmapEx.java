package jp.co.vellato.android.extension.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmapを拡張するクラス.<br>
 * 
 *
 */
public class BitmapEx {
    /**
     * 指定したBitmapインスタンスを回転.
     * 
     * @param base 回転させるBitmapインスタンス
     * @return 回転結果
     */
	public static Bitmap rotateBitmap(Bitmap base, float angle) {
		Bitmap ret = null;

		// A null input gives a null result instead of an exception.
		if (base != null) {
			int width = base.getWidth();
			int height = base.getHeight();

			Matrix m = new Matrix();
			m.postRotate(angle);

			// With filter true the rotated pixels are smoothed; for angles that are not multiples
			// of 90 the result is larger than the input so that every corner fits.
			ret = Bitmap.createBitmap(base, 0, 0, width, height, m, true);
		}

		return ret;
	}

	/**
	 * Bitmapを指定したパスに保存.
	 * 
	 * @param filename         Bitmapを保存するパス
	 * @param bitmap           保存するBitmapインスタンス
	 * @param quality          圧縮品質(0 to 100)
	 * @throws IOException ハンドルできないIO エラーが発生した場合
	 *                    (設定したファイルパスに対するアクセス権やファイルの存在など).
	 */
	@Deprecated
	public static void saveBitmap(String filename, Bitmap bitmap, int quality) throws IOException {
		// The PNG format ignores quality, so this overload writes the same file for any quality
		// value.
		saveBitmap(filename, bitmap, CompressFormat.PNG, quality);
	}

	/**
	 * Bitmapを指定したパスに保存.
	 *
	 * @param filename            Bitmapを保存するパス
	 * @param bitmap              保存するBitmapインスタンス
	 * @param compressFormat      bitmap圧縮形式の指定
	 * @param quality             圧縮品質(0 to 100)
	 * @throws IOException        ハンドルできないIO エラーが発生した場合
	 *                            (設定したファイルパスに対するアクセス権やファイルの存在など).
	 */
	@Deprecated
	public static void saveBitmap(String filename, Bitmap bitmap, CompressFormat compressFormat, int quality) throws IOException {
		FileOutputStream outstr = null;
		outstr = new FileOutputStream(filename);
		// If compress throws, the stream is not closed.
		bitmap.compress(compressFormat, quality, outstr);
		outstr.close();
	}
	
    /**
	 * サイズの大きいファイルをサンプリング後、指定されたサイズのBitmapインスタンスを取得します。.
	 * 
	 * @param filename      BitmapFactoryで利用可能な画像ファイル
	 * @param targetWidth	幅 ピクセル単位
     * @param targetHeight  高さ ピクセル単位
	 * @return 指定されたサイズの画像ファイルのBitmapインスタンス
	 */
	public static Bitmap decodeSampleSizedFile(String filename, int targetWidth, int targetHeight) {
	    Options option = new Options();
        option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, option);
		// The first pass sets inJustDecodeBounds, so only outWidth and outHeight are filled and no
		// pixels are allocated; the second pass reuses the same Options with the flag cleared.
		int sampleSize = getSampleSize(option.outWidth, option.outHeight, targetWidth, targetHeight);
		option.inJustDecodeBounds = false;
		option.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filename, option);
	}

	/**
	 * サイズの大きいリソースをサンプリング後、指定されたサイズのBitmapインスタンスを取得します。.
	 * 
	 * @param context       コンテキスト
	 * @param rid           リソースid
	 * @param targetWidth	幅 ピクセル単位
     * @param targetHeight  高さ ピクセル単位
	 * @return 指定されたサイズの画像ファイルのBitmapインスタンス
	 */
	public static Bitmap decodeSampleSizedResouce(Context context, int rid, int targetWidth, int targetHeight) {
	    Options option = new Options();
        option.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), rid, option);
		int sampleSize = getSampleSize(option.outWidth, option.outHeight, targetWidth, targetHeight);
		option.inJustDecodeBounds = false;
		option.inSampleSize = sampleSize;
		return BitmapFactory.decodeResource(context.getResources(), rid, option);
	}

	/**
	 * サイズの大きい画像ファイルをサンプリング後、指定されたサイズのBitmapインスタンスを取得します。.
	 * 
	 * @param context       コンテキスト
	 * @param uri           画像ファイルパスのuri
	 * @param targetWidth	幅 ピクセル単位
     * @param targetHeight  高さ ピクセル単位
	 * @return 指定されたサイズの画像ファイルのBitmapインスタンス
	 */
	public static Bitmap decodeSampleSizedStream(Context context, Uri uri, int targetWidth, int targetHeight) throws IOException {
		Bitmap retBitmap = null;
		InputStream is = null;
	    Options option = new Options();
        option.inJustDecodeBounds = true;
        is = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, option);
		// The bounds pass consumes the stream, so it is closed and the uri is opened again below.
		// These closes are skipped if a decode throws.
		is.close();
		
		int sampleSize = getSampleSize(option.outWidth, option.outHeight, targetWidth, targetHeight);
		option.inJustDecodeBounds = false;
		option.inSampleSize = sampleSize;
		
		is = context.getContentResolver().openInputStream(uri);
		retBitmap = BitmapFactory.decodeStream(is, null, option);
		is.close();

		return retBitmap;
	}

	/**
	 * サイズの大きいBitmap インスタンスをサンプリング後、指定されたサイズのBitmapインスタンスを取得します。.
	 * 
	 * @param context       コンテキスト
	 * @param bitmap        サイズの大きいBitmapインスタンス
	 * @param targetWidth	幅 ピクセル単位
     * @param targetHeight  高さ ピクセル単位
	 * @return 指定されたサイズのBitmapインスタンス
	 */
	public static Bitmap getSampleSizedBitmap(Context context, Bitmap bitmap, int targetWidth, int targetHeight) {
		int sampleSize = getSampleSize(bitmap.getWidth(), bitmap.getHeight(), targetWidth, targetHeight);
		// The sample size is applied as an integer divisor of the current size. Example: 3000x2000
		// with sample 2 becomes 1500x1000. When it is 1 the input itself is returned, not a copy.
		return (sampleSize != 1) ? Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / sampleSize, bitmap.getHeight() / sampleSize, true) : bitmap;
	}

	/**
	 * 元のサイズを半分にしていき、ターゲットサイズを下回らない最大のサンプルサイズ(2の累乗)を取得します。.
	 * 
	 * @param originalWidth	元幅 ピクセル単位
	 * @param originalHeight	元高さ ピクセル単位
	 * @param targetWidth	ターゲット幅 ピクセル単位
	 * @param targetHeight	ターゲット高さ ピクセル単位
	 * @return ターゲットに対して最も近いサンプルサイズ
	 */
	private static int getSampleSize(int originalWidth, int originalHeight, int targetWidth, int targetHeight) {
		int output = 1;
	    int width = originalWidth;
	    int height = originalHeight;
		// Keeps halving while both halves still reach the target, so each side stays at least the
		// target size. Example: 4000x3000 with target 1000x1000 gives 2000x1500, then 1000x750
		// fails on height, so the result is 2. A target of zero or less never stops the loop.
		for (; width / 2 >= targetWidth && height / 2 >= targetHeight; width /= 2, height /= 2) {
			output *= 2;
		}

		return output;
	}

	/**
	 * uriのbitmapを読み込む.
	 * 
	 * @param context コンテキスト
	 * @param uri     画像のパス
	 * @return Bitmap
	 * @throws IOException ハンドルできないIO エラーが発生した場合
	 */
	public static Bitmap loadOptimizedBitmap(Context context, Uri uri, int outWidth, int outHeight) throws IOException {
		Bitmap retBitmap = null;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);

			// 外形を得る
			BitmapFactory.Options optans = new BitmapFactory.Options();
			optans.inJustDecodeBounds = true;
			// The stream is read once for bounds and then reopened, because the first decode
			// consumes it.
			BitmapFactory.decodeStream(in, new Rect(-1, -1, -1, -1), optans);
			// Closed here so a second stream can be opened from the same uri for the pixel decode.
			in.close();

			// ロード
			int width = optans.outWidth;
			int height = optans.outHeight;

			int scale = 1;
			// Same halving rule as getSampleSize, applied to the bounds just read.
			for (; width / 2 >= outWidth && height / 2 >= outHeight; width /= 2, height /= 2) {
				scale *= 2;
			}

			optans.inJustDecodeBounds = false;
			optans.inSampleSize = scale;

			in = context.getContentResolver().openInputStream(uri);
			retBitmap = BitmapFactory.decodeStream(in, new Rect(-1, -1, -1, -1), optans);
			in.close();
		} catch (FileNotFoundException e) {
			// The exception is rethrown unchanged, so callers see the same FileNotFoundException.
			throw e;
		}

		return retBitmap;
	}

	/**
	 * 指定されたパスの画像を指定されたサイズに収まる画像としてbitmapを返す.
	 * 
	 * @param path    画像のパス
	 * @param outWidth  表示幅
	 * @param outHeight 表示高さ
	 * @return Bitmap
	 * @throws IOException ハンドルできないIO エラーが発生した場合
	 *                     (設定したファイルパスに対するアクセス権やファイル存在など).
	 */
	public static Bitmap createStrechBitmap(String path, int outWidth, int outHeight) throws IOException {
		BitmapFactory.Options optans = new BitmapFactory.Options();
		optans.inJustDecodeBounds = true;

		// ビットマップ情報の取得
		BitmapFactory.decodeFile(path, optans);

		// 縮小率を計算
		int widthSampleSize = optans.outWidth / outWidth + 1;
		int heightSampleSize = optans.outHeight / outHeight + 1;

		// ビットマップのサンプルサイズを設定して読み込み
		optans.inSampleSize = Math.max(widthSampleSize, heightSampleSize);
		optans.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, optans);
	}

    /**
     * 指定されたFilePathから読み込んだBitmapの縦横を指定倍率で拡大・縮小した新しいBitmapを生成します.
     *
     * @param filePath
     *            対象となるFilePath
     * @param hScale
     *            縦方向の拡大・縮小の倍率
     * @param wScale
     *            横方向の拡大・縮小の倍率
     * @return 拡大・縮小したBitmap
     */
    public static Bitmap createScaleBitmap(float hScale, float wScale, String filePath) {
        Bitmap bm;
        bm = BitmapFactory.decodeFile(filePath); // 指定された画像をBitmapとして読み込み

        int nHeight = bm.getHeight(); // 読み込んだBitmapの高さを取得
        int nWidth = bm.getWidth(); // 読み込んだBitmapの幅を取得

        Matrix matrix = new Matrix();
        // postScale takes x first, so wScale comes before hScale even though the parameters are in
        // the other order.
        matrix.postScale(wScale, hScale); // 幅と高さの変更倍率を設定

        // 読み込んだBitmapの幅、高さ、行列情報から新たなBitmapを作成
        Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, nWidth, nHeight, matrix, true);

        // 変換結果が元画像と同一の場合は解放しない
        if (resizeBitmap != bm) {
            bm.recycle();
        }

        return resizeBitmap;
    }

    /**
     * 指定されたBitmapの縦横を指定倍率で拡大・縮小した新しいBitmapを生成します.
     *
     * @param hScale 縦方向の拡大・縮小の倍率
     * @param wScale 横方向の拡大・縮小の倍率
     * @param baseBitmap 対象となるBitmap
     * @return 生成したBitmap
     */
    public static Bitmap createScaleBitmap(float hScale, float wScale, Bitmap baseBitmap) {
        int nHeight = baseBitmap.getHeight(); // 読み込んだBitmapの高さを取得
        int nWidth = baseBitmap.getWidth(); // 読み込んだBitmapの幅を取得

        Matrix matrix = new Matrix();
        matrix.postScale(wScale, hScale); // 幅と高さの変更倍率を設定

        // 読み込んだBitmapの幅、高さ、行列情報から新たなBitmapを作成
        Bitmap resizeBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, nWidth, nHeight, matrix, true);

        return resizeBitmap;
    }

    /**
     * 指定されたFilePathから読み込んだBitmapのサイズを取得します.
     *
     * @param filePath 対象となるFilePath
     * @return BitmapのサイズがセットされたBitmapRectオブジェクト
     */
    public static BitmapRect getBitmapSize(String filePath) {
        Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        // 指定されたFilePathから読み込んだBitmapのサイズを取得
        BitmapFactory.decodeFile(filePath, opt);

        // If the file cannot be decoded, outWidth and outHeight are left as -1.
        return new BitmapRect(opt.outWidth, opt.outHeight);
    }

    /**
     * 指定されたリソースから読み込んだBitmapのサイズを取得します.
     *
     * @param res リソース
     * @param resourceId 対象となるリソースID
     * @return BitmapのサイズがセットされたBitmapRectオブジェクト
     */
    public static BitmapRect getBitmapSize(Resources res, int resourceId) {
        Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        // 指定されたリソースから読み込んだBitmapのサイズを取得
        BitmapFactory.decodeResource(res, resourceId, opt);

        return new BitmapRect(opt.outWidth, opt.outHeight);
    }

    /**
     * ファイルからサンプルサイズを用いて、圧縮して指定サイズにキレイにトリミングされた正方形イメージを生成.
     *
     * @param context ctx
     * @param filePath string
     * @return bitmap
     */
	public static Bitmap createSquareBitmap(Context context, String filePath, int pixel) {
		Bitmap originalBM = null;
		try {
			originalBM = BitmapEx.loadOptimizedBitmap(context, Uri.fromFile(new File(filePath)), pixel, pixel);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

        // A null decode result from loadOptimizedBitmap throws NullPointerException here.
        int width = originalBM.getWidth();
        int height = originalBM.getHeight();
        // Crops the centred square along the longer side. Example: 1200x800 starts at x = 200 with
        // side 800.
        if (width > height) {
        	originalBM = Bitmap.createBitmap(originalBM, (width - height) / 2, 0, height, height);
        } else {
        	originalBM = Bitmap.createBitmap(originalBM, 0, (height - width) / 2, width, width);
        }

        // The crop is at least pixel wide after sampling, so this step mostly scales down.
        originalBM = Bitmap.createScaledBitmap(originalBM, pixel, pixel, true);
        return originalBM;
	}

	/**
	 * バイト配列から中央をトリミングした指定サイズの正方形イメージを生成.
	 *
	 * @param data 画像データ
	 * @param pixel 一辺のピクセル数
	 * @return bitmap
	 * @throws OutOfMemoryError
	 */
    public static Bitmap createSquareBitmap(byte[] data, int pixel) throws OutOfMemoryError {
    	// デコード設定
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDither = true;

        // decodeByteArray returns null for data it cannot decode, which then fails on getHeight.
        Bitmap originalBM = BitmapFactory.decodeByteArray(data, 0, data.length, opt);

        int height = originalBM.getHeight();
        int width = originalBM.getWidth();
        if (width > height) {
        	// Odd differences lose one pixel to integer division, so the crop leans toward the
        	// left or top.
        	originalBM = Bitmap.createBitmap(originalBM, (width - height) / 2, 0, height, height);
        } else {
        	originalBM = Bitmap.createBitmap(originalBM, 0, (height - width) / 2, width, width);
        }

        originalBM = Bitmap.createScaledBitmap(originalBM, pixel, pixel, true);
        return originalBM;
    }

    public static Bitmap createSquareBitmap(Bitmap bitmap, int pixel) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Bitmap trimmedBM;
        if (width > height) {
            trimmedBM = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
        } else {
            trimmedBM = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width);
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(trimmedBM, pixel, pixel, true);
        // The crop is recycled only when it is neither the caller's bitmap nor the result.
        if (trimmedBM != bitmap && trimmedBM != scaledBitmap) {
            trimmedBM.recycle();
        }
        return scaledBitmap;
    }

}
