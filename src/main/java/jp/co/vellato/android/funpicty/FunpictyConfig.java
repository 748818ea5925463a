/*
 * Holds app-wide settings as mutable static fields and constants, plus the nested Setting helper
 * that stores values in the private "funpicty" SharedPreferences file. Setting is reached through
 * getInstance, which creates one shared instance on first use, and each setter commits its change
 * at once.
 */
package jp.co.vellato.android.funpicty;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 設定情報
 */
public class FunpictyConfig {
	/**ログ出力ON/OFF*/
	public static boolean LOG_DEBUG = true;
	/**ログタグ*/
	public static String TAG = "funpicty";
	
	/**デバッグモード*/
	public static boolean DEBUG_MODE     = true;
	/**Facebookアプリキー*/
	public static String FACEBOOK_KEY    = null;
	/**Twitterトークン*/	
	public static String TWITTER_TOKEN = null;
	/**Twitterトークンシークレット*/	
	public static String TWITTER_SECRET = null;
	
	/**テストサーバータグ*/
	public static boolean ENABLE_TEST_SERVER = false;	
	/**デフォルト選択アプリID*/
	public static String CurrentAppId = null;
 
	
	
	/**ディスクキャッシュ*/
	private static final int CacheMemorySize = 5;
	public static final int DiskCacheImageCount = 50;
	/**
	 * Converts the megabyte count to bytes: 5 * 1024 * 1024 = 5,242,880. The context argument does
	 * not affect the result.
	 */
	public static int getCacheMemorySize(Context context) {
		return CacheMemorySize * 1024 * 1024;
	}
	
	/***スライドメニューのタイプ*/
	/**アプリ*/
	public static final int MENU_TYPE_APP = 0x01000010;
	/**カテゴリ*/
	public static final int MENU_TYPE_CATEGORY = 0x01000020;
	
	/**表示タイプ */
	/**カード形式*/
	public static final int UI_TYPE_CARD = 0x01000110;
	/**リスト形式*/
	public static final int UI_TYPE_LIST = 0x01000120;	
	/***スライドメニューのタイプ*/
	public static int SLID_MENU_TYPE = MENU_TYPE_APP;
	/**リストの表示パターン*/
	public static int LIST_UI_PATTERN = UI_TYPE_CARD;
	
	
	
	
	
	static int selectIndex = 0;
	
	
	/**
	 * 設定ユーティリティ
	 */
	public static class Setting {
		/**バージョン未定義用定数*/
		public static final String UNDEFINED_VERSION = "not_defined";
	    private static final String APP_VERSION_KEY 		= "app_verion";
		private SharedPreferences mPref;
		
		private static Setting sSetting;
		
		/**
		 * Creates the shared instance on the first call, using that call's context; later calls
		 * return the same instance and ignore their context.
		 */
		public static Setting getInstance(Context context) {
			
			if(sSetting == null) sSetting = new Setting(context);
			
			return sSetting;
		}
		
		public Setting(Context context) {
			mPref = context.getSharedPreferences("funpicty", Context.MODE_PRIVATE);
		}
		
		public String getCurrentAppVersion() {
			// Falls back to UNDEFINED_VERSION when no version has been stored yet, so a missing
			// value can be told apart by comparing with that constant.
			return mPref.getString(APP_VERSION_KEY,UNDEFINED_VERSION);
		}
		
		public void setCurrentAppVersion(String ver) {
			mPref.edit().putString(APP_VERSION_KEY, ver).commit();
		}
		
		public void commit() {
			mPref.edit().commit();
		}
		
		/**ログイン完了をセットする*/
		public void setSignupComplete(boolean b) {
			mPref.edit().putBoolean("login_complete", b).commit();
		}
		
		/**会員登録完了しているか*/
		public boolean isSignupComplete() {
			// Reads the flag written by setSignupComplete under "login_complete", giving false
			// when it was never set.
			return mPref.getBoolean("login_complete", false);
		}
		
	}
	
	
}
