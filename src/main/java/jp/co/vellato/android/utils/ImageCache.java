/*
 * Stores bitmaps as files in one directory and tracks them in an insertion-ordered map from key to
 * file path. putImage and putOptImage compress a bitmap into the directory and then register the
 * key; getImage decodes the file behind a registered key. With a positive maxEntry, each insertion
 * that pushes the map past the limit deletes the oldest file and drops its entry. Keys are used
 * directly as file names under the cache directory.
 */
package jp.co.vellato.android.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCache {
	private ImageMap map;
	private CompressFormat mCacheFormat = CompressFormat.PNG;

	/**
	 * The default LinkedHashMap constructor keeps insertion order, so the eldest entry is the
	 * earliest-inserted key; putting an existing key again does not move it.
	 */
	private class ImageMap extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;
		private int maxEntry = 0;
		private String cacheDir;

		ImageMap(String path, int maxEntry) {
			cacheDir = path;
			this.maxEntry = maxEntry;
		}

		public String getCacheDir() {
			return cacheDir;
		}

		public String getCachePath(String key) {
			return cacheDir + File.separator + key;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			boolean ret = false;
			// maxEntry 0 means no limit. With maxEntry 2, the third put makes size 3, so the
			// eldest file is deleted and its entry removed. If that delete fails, the entry stays
			// and the map grows past the limit.
			if (maxEntry > 0) {
				if (size() > maxEntry) {
					File f = new File(getCachePath(eldest.getKey()));
					if (f.delete()) {
						ret = true;
					} else {
						ret = false;
					}
				}
			}

			return ret;
		}
	}

	public ImageCache(String cachePath){
		this(cachePath, false);
	}

	public ImageCache(String cachePath , int maxEntry) {
		this(cachePath, maxEntry, false);
	}

	public ImageCache(String cachePath , boolean reconstraction) {
		this(cachePath, 0, reconstraction);
	}

	public ImageCache(String cachePath , int maxEntry, boolean reconstraction) {
		// Zero is accepted and means unbounded.
		if (maxEntry < 0) {
			throw new IllegalArgumentException("MaxEntry must be more than 0. at ImageCache#Imagecache");
		}
		map = new ImageMap(cachePath , maxEntry);
		File dir = new File(map.getCacheDir());
		if (!dir.exists()) {
			// mkdirs also creates missing parent directories.
			dir.mkdirs();
		} else if (reconstraction) {
			// The index is rebuilt only for an existing directory and only when asked. Otherwise
			// the map starts empty even if files are present, so getImage misses them until they
			// are put again.
			File[] fileList = dir.listFiles();
			if (fileList != null) {
				reconstructCacheMap(fileList);
			}
		}
	}

	private void reconstructCacheMap(File[] fileList) {
		for (int i = 0; i < fileList.length; i++) {
			// Each put can trigger eviction, so with a positive maxEntry the earliest-listed files
			// beyond the limit are deleted from disk as the map fills.
			map.put(fileList[i].getName() , fileList[i].getAbsolutePath());
		}
	}

	public Bitmap getImage(String key) {
		Bitmap bmp;

		String k = map.get(key);

		if (k != null) {
			// decodeFile yields null for a missing or unreadable file, so a registered key can
			// still return null.
			bmp = BitmapFactory.decodeFile(k);
		} else {
			bmp = null;
		}		

		return bmp;
	}

	public void putImage(String key , Bitmap image) {
		String path = map.getCachePath(key);
		ByteArrayOutputStream os = null;
		FileOutputStream out = null;
		try {
			os = new ByteArrayOutputStream();
			// Quality is fixed at 50 here; PNG, the default format, is lossless and ignores it.
			image.compress(mCacheFormat, 50, os);
			out = new FileOutputStream(path);

			out.write(os.toByteArray(), 0, os.toByteArray().length);
			out.flush();

			// The key is registered only after the file is written, so a failed write leaves the
			// map unchanged; the error is logged, not thrown.
			map.put(key, map.getCachePath(key));
		} catch (IOException e) {
			Logger.e(e.getMessage() , e);
		}finally {
			try {
				if (os != null) {
					os.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public boolean deleteImage(String key) {
		boolean ret;
		String path = map.getCachePath(key);
		File f = new File(path);
		if (f.delete()) {
			// The entry is removed only when the file was actually deleted. A key whose file is
			// absent returns false.
			map.remove(key);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public void putOptImage(String key , Bitmap image, int quality) throws IOException {
		// A zero or negative quality becomes 100.
		quality = quality > 0 ? quality : 100;
		String path = map.getCachePath(key);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		image.compress(mCacheFormat, quality, os);
		FileOutputStream out = new FileOutputStream(path);
		out.write(os.toByteArray(), 0, os.toByteArray().length);
		out.flush();

		map.put(key, map.getCachePath(key));

		if (os != null) {
			os.close();
		}
		if (out != null) {
			out.close();
		}
	}

	public int getSize() {
		return map.size();
	}

	public boolean hasImage(String key) {
		if (map.containsKey(key)) {
			File f = new File(map.cacheDir + File.separator + key);
			if (f.exists()) {
				return true;
			} else {
				// Drops an entry whose file has vanished, so later calls match the disk.
				map.remove(key);
			}
		}
		return false;
	}

	public void clearCache() {
		File f = new File(map.getCacheDir());
		File[] images = f.listFiles();
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				if (images[i].isFile()) {
					images[i].delete();
				}
			}
			// Only regular files are deleted, and the map is cleared only when the directory could
			// be listed.
			map.clear();
		}
	}

	public String getCacheDir() {
		return map.cacheDir;
	}


	/**
	 * @return the mCacheFormat
	 */
	public CompressFormat getCacheFormat() {
		return mCacheFormat;
	}

	/**
	 *
	 * @param format the mCacheFormat to set
	 */
	public void setCacheFormat(CompressFormat format) {
		this.mCacheFormat = format;
	}
}
