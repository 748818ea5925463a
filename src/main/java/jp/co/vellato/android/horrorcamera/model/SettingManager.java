/*
 * Keeps purchase flags and camera and display settings in one private SharedPreferences file,
 * reached through a lazily created singleton. Purchase flags are keyed by the ItemType service ids
 * or by other id strings such as the one ViewUtil checks. Every setter writes through commit,
 * which blocks until the value is stored. Every getter returns a fixed default when the key has
 * never been written.
 */
package jp.co.vellato.android.horrorcamera.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.HashMap;
import java.util.Map;

import jp.co.vellato.android.horrorcamera.model.HorrorItem.ItemType;

public class SettingManager {

	private static final String PREF_NAME = "setting";
	private static SettingManager mInstance = null;
	private SharedPreferences mPref;
	
	public static SettingManager getInstance(final Context context) {
		if (mInstance == null) {
			// The application context is kept so the singleton does not hold on to whichever
			// activity asked for it first.
			mInstance = new SettingManager(context.getApplicationContext());
		}
		return mInstance;
	}
	private SettingManager(final Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Any id that was never stored reads as not purchased.
	 */
	public boolean hasPurchased(String itemId) {
		return mPref.getBoolean(itemId, false);
	}

	public void setPurchased(String itemId, boolean purchase) {
		mPref.edit().putBoolean(itemId, purchase).commit(); 
	} 

	/**
	 * Covers only the four charged kinds; FreeProduct has no entry.
	 */
	public Map<String, Boolean> getPurchasedSte() {
		final Map<String, Boolean> hash = new HashMap<String, Boolean>();
		hash.put(ItemType.ChargedProduct01.getServiceId(), mPref.getBoolean(ItemType.ChargedProduct01.getServiceId(), false));
		hash.put(ItemType.ChargedProduct02.getServiceId(), mPref.getBoolean(ItemType.ChargedProduct02.getServiceId(), false));
		hash.put(ItemType.ChargedProduct03.getServiceId(), mPref.getBoolean(ItemType.ChargedProduct03.getServiceId(), false));
		hash.put(ItemType.ChargedProduct04.getServiceId(), mPref.getBoolean(ItemType.ChargedProduct04.getServiceId(), false));
		return hash;
	}
	
	public synchronized void setAlpha(int value) {
		mPref.edit().putInt("alpha", value).commit(); 
	}
	public synchronized int getAlpha() {
		// Defaults to 150 on the 0 to 255 alpha scale when unset.
		return mPref.getInt("alpha", 150);
	}

	public synchronized void setSaturation(float sat) {
		mPref.edit().putFloat("saturation", sat).commit(); 
	}
	public synchronized float getSaturation() {
		// Defaults to 1, meaning saturation is left unchanged.
		return mPref.getFloat("saturation", 1F);
	}

	public synchronized void setInitializedDB(final boolean b) {
		mPref.edit().putBoolean("db_initialized", b).commit(); 
	}

	public synchronized boolean isInitializedDB() {
		return mPref.getBoolean("db_initialized", false);
	}

	public int getCameraId(){
		return mPref.getInt("camera_id", Camera.CameraInfo.CAMERA_FACING_BACK);
	}
	public synchronized void setCameraId(int CameraId){
		mPref.edit().putInt("camera_id", CameraId).commit(); 
	}

	public synchronized void setProfileImageName(String imageName) {
		mPref.edit().putString("profile_imageName", imageName).commit(); 
	}
	public String getProfileImageName() {
		// Returns null until a name has been saved.
		return mPref.getString("profile_imageName", null);
	}
	
	public int getGalleryTabIndex() {
		// Defaults to tab 2 when no index has been stored.
		return mPref.getInt("gallery_tab_index", 2);
	}
	public synchronized void setGalleyTabIndex(int index) {
		// Rejects the value before writing, so the stored index always stays within 0 to 4.
		if (index < 0 || index > 4) {
			throw new IllegalArgumentException("tab index must be 0 to 4");
		}
		mPref.edit().putInt("gallery_tab_index", index).commit(); 
	}
}
