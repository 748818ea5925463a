/*
 * Shows the logged-in user's profile: screen name, icon and the user's own posts, with an options
 * menu to edit the profile or log out. onCreate starts a FecthBackgroundService fetch of the posts
 * only when ContentsManager holds none, and ServiceObserver refreshes the MyPostFragemnt in the
 * layout when that fetch completes. The icon is reloaded through Volley in onResume on each return
 * to the screen. Logging out clears the cached posts, so the next visit fetches them again.
 */
package jp.co.vellato.android.funpicty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseException;

import jp.co.vellato.android.funpicty.fragment.MyPostFragemnt;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.service.ContentsManager;
import jp.co.vellato.android.funpicty.service.FecthBackgroundService;
import jp.co.vellato.android.funpicty.service.FetchServiceObserver;
import jp.co.vellato.android.funpicty.uniils.FunpictyUtil;
import jp.co.vellato.android.utils.ImageCache;
import jp.co.vellato.android.utils.Logger;
import jp.co.vellato.android.utils.UIHelper;

public class MyProfileActivity extends FunpictyActivity {

	private static final int MENU_SET_PROFILE = 11;
	
	private static final int MENU_LOGOUT = 12;
	
	private static final int MENU_SETTING = 21;
	
	private UIHelper mHelper = new UIHelper(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final FunpictyUser user = FunpictyUser.getCurrentUser();
		// In debug mode a missing or not-logged-in user stops the screen at once with an
		// exception.
		if (FunpictyConfig.DEBUG_MODE) {
			if (user == null || !user.isLoginedUser() ) {
				throw new RuntimeException("User is not login");
			}
		}
		
		// マイポストをロード		
		if(ContentsManager.getInstance().getMyPosts() != null) {
			Logger.d("Do not need request fetch mypotsts");			
		} else {
			 Logger.d("Request MyPosts");
			 loadMyPost();
		}
		
		setContentView(R.layout.funpicty_activity_myprofile);
					
		
		TextView userNameText = (TextView) findViewById(R.id.myprofile_screenNameText);
		userNameText.setText(user.getScreenName());
		
	}


	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		FunpictyUser user = FunpictyUser.getCurrentUser();
		// Runs on every return to the screen, including after ProfileEditActivity finishes, so the
		// icon follows the current user's stored image URL.
		NetworkImageView imageView = (NetworkImageView) findViewById(R.id.mypfrofile_userIconImage);
		ImageLoader loader = new ImageLoader(FunpictyApp.sRequestQueue,new DiskCacheFactory());
		
		String url = user.getProfileImageUrl();
		
		// The default resource shows while the image loads and stays when the user has no image
		// URL.
		imageView.setDefaultImageResId(R.drawable.icon_profile);
		
		if(url != null) imageView.setImageUrl(url, loader);
	}


	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	private void loadMyPost() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("load_my_post", true);	
		
		 Intent intent = new Intent(this, FecthBackgroundService.class);
		 intent.putExtras(bundle);
		// エラーマップをクリア
		 ContentsManager.getInstance().getLastErrorMap().remove("key_mypost_error");
		 // An error left under key_mypost_error by an earlier load is removed before this request
		 // begins.
		 startService(intent);
	}


	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds one always-visible Other item whose submenu holds edit profile and logout; the
		// order values equal the ids, so edit profile (11) sorts before logout (12).
		SubMenu subMenuOthers = menu.addSubMenu(Menu.NONE,MENU_SETTING, MENU_SETTING, "Other");
		MenuItem subMenuItem = subMenuOthers.getItem();
		subMenuItem.setIcon(R.drawable.icon_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		

		String profileMenuStr = getString(R.string.funpicty_msg_edit_profile);
		String logoutMenuStr = getString(R.string.funpicty_msg_logout);
		


		subMenuOthers.add(Menu.NONE, MENU_SET_PROFILE, MENU_SET_PROFILE,profileMenuStr);
		subMenuOthers.add(Menu.NONE, MENU_LOGOUT, MENU_LOGOUT,logoutMenuStr);
		return true;
	}
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if(item.getItemId() == MENU_LOGOUT) {
			
			FunpictyUser user = FunpictyUser.getCurrentUser();
			// Posts are cleared and the screen closed only when logout reports success; otherwise
			// the user stays here.
			if ( user.logout() ) {
				ContentsManager.getInstance().setMyPosts(null);
				finish();
			}
			
		} else if(item.getItemId() == MENU_SET_PROFILE){
			Intent intent = new Intent(this,ProfileEditActivity.class);
			startActivity(intent);
		} else {			
			// Items other than logout and edit profile go to the base class; the two handled here
			// return true.
			return super.onMenuItemSelected(featureId, item);
		}
		
	    return true;
	}
	

	@Override
	protected FetchServiceObserver getServiceObserver() {
		return new ServiceObserver(this);
	}
	
	private class ServiceObserver extends FetchServiceObserver {

		public ServiceObserver(Activity a) {
			super(a);
		}

		@Override
		public void onCompleteLoadNewest(ParseException e) {
		}

		@Override
		public void onCompleteLoadPopular(ParseException e) {
		}

		@Override
		public void onCompleteLoadAppList(ParseException e) {
		}

		@Override
		public void onCompleteLoadCategory(ParseException e) {
		}

		@Override
		public void onCompleteLoadMyPost(ParseException e) {
			if(e== null) {
				MyPostFragemnt f = (MyPostFragemnt)getSupportFragmentManager().findFragmentById(R.id.myprofile_mypostFragment);
				f.refresh();
			} else {
				Logger.e(e.getMessage(),e);
			}
		}
		
	}
	
	/**
	 * Adapts ImageCache to Volley's cache interface; lookup and store both turn the url into a key
	 * with FunpictyUtil.generateKey, so the same url finds the same entry, and with no cache set
	 * every lookup returns null.
	 */
	private class DiskCacheFactory implements ImageLoader.ImageCache{
		ImageCache mCache;
		
		@Override
		public Bitmap getBitmap(String url) {
			return mCache == null ? null : mCache.getImage(FunpictyUtil.generateKey(url));
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			if(mCache != null && url != null) mCache.putImage(FunpictyUtil.generateKey(url), bitmap);
		}
	}
	
}
