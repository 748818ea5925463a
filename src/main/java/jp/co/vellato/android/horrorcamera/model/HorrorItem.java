/*
 * Pairs an item kind with two drawable resource ids, one for the full-size layer and one for the
 * small icon, and decodes either into a bitmap when asked. The nested enum tags each item's kind
 * and carries the service id string that purchase flags are stored under.
 */
package jp.co.vellato.android.horrorcamera.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.vellato.android.extension.graphics.BitmapEx;

public class HorrorItem {

	/**
	 * Each constant's service id is the preference key under which its purchase flag is kept.
	 */
	public enum ItemType {
        FreeProduct(""),
        ChargedProduct01("set01"),
        ChargedProduct02("set02"),
        ChargedProduct03("set03"),
        ChargedProduct04("set04");
        private String mServiceId;
        private ItemType(String id) {
		    mServiceId = id;
		}
        public String getServiceId() {
        	return mServiceId;
        }
    }
	
	private ItemType mType;
	private int mIconId;
	private int mLayerId;

	/**
	 * The layer id comes before the icon id, the reverse of the field order below.
	 */
	public HorrorItem(ItemType type, int layerId, int iconId) {
		mType = type;
		mIconId = iconId;
		mLayerId = layerId;
	}
	
	public int getIconId() {
		return mIconId;
	}

	public int getLayerRid() {
		return mLayerId;
	}
		
	public ItemType getType() {
		return mType;
	}
	
	/**
	 * Decodes a new bitmap on every call; nothing is cached here.
	 */
	public Bitmap loadIconResource(final Resources resources) {
		return BitmapFactory.decodeResource(resources, mIconId);
	}

	public Bitmap loadLayerResourcE(final Context context, final int width, final int height) {
		return BitmapEx.decodeSampleSizedResouce(context, mLayerId, width, height);
	}
}
