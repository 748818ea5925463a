/*
 * BrowserActivity runs the main browse screen. It shows two picture-list tabs (popular and newest)
 * in a FragmentTabHost, a sliding side menu that lists either apps or categories, an ad container,
 * and action-bar items for the menu, notifications and profile. onCreate builds the tabs and the
 * menu and starts a full fetch. The fetch service reports back through ServiceObserver, which
 * refreshes the showing tab, fills the side menu or updates the unread badge. Picking a menu row
 * calls loadNewData, which clears both tabs and starts a filtered fetch. The menu type and
 * selected row live in static FunpictyConfig fields, so onResume rebuilds the menu from them and
 * from the ContentsManager cache.
 */
package jp.co.vellato.android.funpicty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.agimind.widget.SlideHolder;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseException;

import java.util.List;
import java.util.Map;

import jp.co.vellato.android.funpicty.adapter.AppListAdapter;
import jp.co.vellato.android.funpicty.adapter.CategoryListAdapter;
import jp.co.vellato.android.funpicty.adapter.PictureImageAdapter;
import jp.co.vellato.android.funpicty.fragment.PictureImageListFragment;
import jp.co.vellato.android.funpicty.fragment.PictureImageListFragmentBase;
import jp.co.vellato.android.funpicty.fragment.PopularListFragment;
import jp.co.vellato.android.funpicty.model.ContentsCategory;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.model.SodaApp;
import jp.co.vellato.android.funpicty.service.ContentsManager;
import jp.co.vellato.android.funpicty.service.FetchServiceObserver;
import jp.co.vellato.android.utils.BadgeDrawable;
import jp.co.vellato.android.utils.Logger;
import jp.co.vellato.android.utils.UIHelper;

/**
 * Serves as three listeners at once: picture taps from the tab fragments open DetailActivity,
 * side-menu row taps go to loadNewData, and tab changes are ignored.
 */
public class BrowserActivity extends FunpictyActivity implements PictureImageListFragmentBase.OnPictureImageItemClickListener, AdapterView.OnItemClickListener, TabHost.OnTabChangeListener {

	/**
	 * Each tag also names the tab's fragment, so findFragmentByTag with the current tab tag
	 * returns that tab's list fragment.
	 */
	public static final String TAB01 = "tab1";
	public static final String TAB02 = "tab2";

	/**
	 * These ids are the menu items' ids, and setInfoCount uses MENU_NOTICE to find the item whose
	 * icon carries the badge.
	 */
	public static final int MENU_CATEGORY = 1;
	public static final int MENU_NOTICE = 2;
	public static final int MENU_PROFILE = 3;

	private static final float SLIDE_SPEED = 6.0f;

	private UIHelper mHelper = new UIHelper(this);
	private FragmentTabHost mHost;

	/**
	 * Stays null until onCreateOptionsMenu runs, and setInfoCount does nothing until then.
	 */
	private Menu mOptionMenu;

	protected SlideHolder mSlideHolder;

	/**
	 * Holds the ad view currently attached; setAdView keeps at most one in the container.
	 */
	private View mAdView = null;
	/**
	 * Limits the fetch-error toast to once per activity instance, however many callbacks or
	 * resumes report failure.
	 */
	private boolean isShownErrorMessage = false;

	@Override
	protected FetchServiceObserver getServiceObserver() {
		// Its callbacks below are how this screen reacts to each part of a fetch finishing.
		return new ServiceObserver(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.funpicty_activity_browser);
		FragmentTabHost host = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab. R.id.content is the container where the selected tab's
		// fragment is shown.
		host.setup(this, getSupportFragmentManager(), R.id.content);

		int marginBase = mHelper.getPixelFromDip(6);
		int marginSide = mHelper.getPixelFromDip(12);

		TabHost.TabSpec tabSpec01 = host.newTabSpec(TAB01);
		View tabView01 = createTabButton(getString(R.string.funpicty_msg_popular));
		// The left tab is padded on its left and the right tab on its right, so only the pair's
		// outer edges get the 12dp side margin.
		tabView01.setPadding(marginSide, marginBase, 0, marginBase);
		tabSpec01.setIndicator(tabView01);
		host.addTab(tabSpec01, PopularListFragment.class, null);

		TabHost.TabSpec tabSpec02 = host.newTabSpec(TAB02);
		View tabView02 = createTabButton(getString(R.string.funpicty_msg_new));
		tabView02.setPadding(0, marginBase, marginSide, marginBase);
		tabSpec02.setIndicator(tabView02);
		host.addTab(tabSpec02, PictureImageListFragment.class, null);

		host.setOnTabChangedListener(this);
		host.getTabWidget().setDividerDrawable(null);

		mHost = host;

		// setup slideholder
		mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		mSlideHolder.setAnimationSpeed(SLIDE_SPEED);
		// The menu starts disabled; the category action item opens and closes it through toggle.
		mSlideHolder.setEnabled(false);

		// setup slidemenu components
		final TextView menuText = (TextView) findViewById(R.id.browser_category);
		final Button changeButton = (Button) findViewById(R.id.browser_changeButton);
		// The button always offers the other menu type. For example, while apps are listed it
		// reads "category".
		if (FunpictyConfig.SLID_MENU_TYPE == FunpictyConfig.MENU_TYPE_APP) {
			changeButton.setText(getString(R.string.funpicty_msg_category));
			menuText.setText("Funpicty Apps");
		} else {
			changeButton.setText(getString(R.string.funpicty_msg_app));
			menuText.setText("Category");
		}
		// Hidden until initializeAppSlideMenu or initializeCategorySlideMenu receives non-null
		// data and shows it.
		changeButton.setVisibility(View.INVISIBLE);
		changeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The other menu's list must have loaded, or menu_list would keep the old adapter.
				if ((FunpictyConfig.SLID_MENU_TYPE == FunpictyConfig.MENU_TYPE_APP ? ContentsManager.getInstance().getCategory() : ContentsManager.getInstance().getApps()) == null) {
					return;
				}

				// Resets to the first row because the old index need not exist in the other list.
				// The initialize methods read selectIndex for the title, and loadNewData(0) then
				// fetches for that row.
				FunpictyConfig.selectIndex = 0;

				if (FunpictyConfig.SLID_MENU_TYPE == FunpictyConfig.MENU_TYPE_APP) {
					FunpictyConfig.SLID_MENU_TYPE = FunpictyConfig.MENU_TYPE_CATEGORY;
					initializeCategorySlideMenu(ContentsManager.getInstance().getCategory());
					menuText.setText("Category");
					changeButton.setText(getString(R.string.funpicty_msg_app));
				} else {
					FunpictyConfig.SLID_MENU_TYPE = FunpictyConfig.MENU_TYPE_APP;
					initializeAppSlideMenu(ContentsManager.getInstance().getApps());
					menuText.setText("Funpicty Apps");
					changeButton.setText(getString(R.string.funpicty_msg_category));
				}
				
				// launch load content.
				loadNewData(0);
			}
		});

		// the full fetch: pictures, apps, categories, likes and messages.
		startFetchService(null);
	}

	protected View getAdView() {
		return mAdView;
	}

	/**
	 * Removes any previous ad before attaching the new one. Passing null hides the container with
	 * GONE, so it takes no space.
	 */
	protected void setAdView(View adView) {
		ViewGroup contaier = (ViewGroup) findViewById(R.id.browser_adViewContainer);
		if (mAdView != null) {
			contaier.removeView(mAdView);
		}
		mAdView = adView;

		if (adView != null) {
			contaier.addView(adView);
			contaier.setVisibility(View.VISIBLE);
		} else {
			contaier.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks the container up on each call rather than caching it.
	 */
	protected ViewGroup getAdContainer() {
		return (ViewGroup) findViewById(R.id.browser_adViewContainer);
	}

	private View createTabButton(String text) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View tabView = inflater.inflate(R.layout.funpicty_tab_view, null);

		TextView tabText = (TextView) tabView.findViewById(R.id.tab_button);
		tabText.setText(text);
		return tabView;
	}

	/**
	 * With null data it only hides the change button and leaves menu_list's old adapter in place.
	 * Otherwise it installs a fresh AppListAdapter and titles the action bar from the row at
	 * selectIndex; with selectIndex 2, for example, it shows the third app's name. It requires
	 * selectIndex < data.size().
	 */
	private void initializeAppSlideMenu(List<SodaApp> data) {
		Button changeButton = (Button) findViewById(R.id.browser_changeButton);
		if (data == null) {
			changeButton.setVisibility(View.INVISIBLE);
		} else {
			changeButton.setVisibility(View.VISIBLE);
			ListView listCategory = (ListView) findViewById(R.id.menu_list);
			AppListAdapter adapter = new AppListAdapter(this, data);
			listCategory.setAdapter(adapter);
			listCategory.setOnItemClickListener(this);
			adapter.notifyDataSetChanged();
			String title = data.get(FunpictyConfig.selectIndex).getAppName();
			getSupportActionBar().setTitle(title);
		}
	}

	/**
	 * Does the same as initializeAppSlideMenu for categories. A null list leaves the old adapter,
	 * and selectIndex must index into the list.
	 */
	private void initializeCategorySlideMenu(List<ContentsCategory> data) {
		Button changeButton = (Button) findViewById(R.id.browser_changeButton);
		if (data == null) {
			changeButton.setVisibility(View.INVISIBLE);
		} else {
			changeButton.setVisibility(View.VISIBLE);
			ListView listCategory = (ListView) findViewById(R.id.menu_list);
			CategoryListAdapter adapter = new CategoryListAdapter(this, data);
			listCategory.setAdapter(adapter);
			listCategory.setOnItemClickListener(this);
			adapter.notifyDataSetChanged();
			String title = data.get(FunpictyConfig.selectIndex).getCategoryName();
			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The placeholder stays unless cached menu data below overwrites it, or a later load
		// callback fills the menu.
		String titleCaption = "Loading...";
		getSupportActionBar().setTitle(titleCaption);

		if (FunpictyConfig.SLID_MENU_TYPE == FunpictyConfig.MENU_TYPE_CATEGORY) {
			List<ContentsCategory> data = ContentsManager.getInstance().getCategory();
			if (data != null) {
				initializeCategorySlideMenu(data);
			}
		} else {
			List<SodaApp> data = ContentsManager.getInstance().getApps();
			if (data != null) {
				initializeAppSlideMenu(data);
			}
		}

		// Redraws the tab that is showing. If the fragment has no adapter yet, it refreshes
		// instead.
		String tabId = mHost.getCurrentTabTag();
		PictureImageListFragmentBase f = (PictureImageListFragmentBase) getSupportFragmentManager().findFragmentByTag(tabId);

		if (f != null) {
			PictureImageAdapter adapter = (PictureImageAdapter) f.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				f.refresh();
			}
		} else {
			// The fragment can be absent when the tab's fragment is not attached yet, as on the
			// first resume.
			Logger.d("Current tab Fragment is null, initial call maybe...");
		}

		// Shows the error for a fetch that failed while the screen was away. handleErrorResult
		// still toasts only once per instance.
		if (ContentsManager.getInstance().getFetchState() == ContentsManager.FetchState.HasError) {
			handleErrorResult();
		}

		// setup new messages badge
		setInfoCount();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void handleErrorResult() {
		if (!isShownErrorMessage) {
			String msg = getString(R.string.funcpity_msg_fetch_error);
			mHelper.showToast(msg);
			isShownErrorMessage = true;
		}
	}

	/**
	 * Picks the notice icon from the unread count. For example, 150 shows a "99" badge, 0 shows
	 * the plain icon, and 5 shows "5". A count equal to UNREAD_COUNT_ERROR leaves the current icon
	 * unchanged.
	 */
	private void setInfoCount() {
		// setup current new messages count
		if (mOptionMenu != null) {
			int msgCount = getUnReadNotificationCount();

			Logger.d("Unread count is " + msgCount);

			BadgeDrawable badge = new BadgeDrawable(getApplicationContext());
			if (msgCount > 99) {
				badge.setText(String.valueOf(99));
				Drawable dw = badge.getBitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icon_notification));
				mOptionMenu.findItem(MENU_NOTICE).setIcon(dw);
			} else if (msgCount == 0) {
				mOptionMenu.findItem(MENU_NOTICE).setIcon(R.drawable.icon_notification);
			} else if (msgCount != UNREAD_COUNT_ERROR) {
				badge.setText(String.valueOf(msgCount));
				Drawable dw = badge.getBitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icon_notification));
				mOptionMenu.findItem(MENU_NOTICE).setIcon(dw);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The order values 1 to 3 fix the left-to-right order. SHOW_AS_ACTION_ALWAYS keeps all
		// three in the action bar rather than the overflow.
		menu.add(Menu.NONE, MENU_CATEGORY, 1, "category").setIcon(R.drawable.icon_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, MENU_NOTICE, 2, "info").setIcon(R.drawable.icon_notification).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, MENU_PROFILE, 3, "profile").setIcon(R.drawable.icon_profile).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		mOptionMenu = menu;

		// The unread count may have loaded before the menu existed, so the badge is applied as
		// soon as the menu does.
		setInfoCount();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored; this method always returns true, whatever the item.
		super.onOptionsItemSelected(item);

		Intent intent;
		switch (item.getItemId()) {
		case MENU_CATEGORY:
			// show category side menu.
			mSlideHolder.toggle();
			break;
		case MENU_NOTICE:
			intent = new Intent(this, PushMessageActivity.class);
			startActivity(intent);
			break;
		case MENU_PROFILE:
			// check already logined.
			FunpictyUser u = FunpictyUser.getCurrentUser();
			if (u == null) {
				intent = new Intent(this, SignupActivity.class);
				startActivity(intent);
				Logger.d("Not login, call signup activity");
			} else {
				intent = new Intent(this, MyProfileActivity.class);
				startActivity(intent);
				Logger.d("Already logined");
			}
			break;
		default:
			break;
		}
		return true;
	}

	// ----------------------------------------------- TabOnChangeListener
	@Override
	public void onTabChanged(String tabId) {
	}

	// ----------------------------------------------- OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter currently in menu_list, which loadNewData reads back.
		loadNewData(position);

		mSlideHolder.close();

	}

	/**
	 * Clears both tabs, not just the one showing, so neither keeps pictures from the previous
	 * filter. It then stores the index, sets the title from the chosen row and starts a fetch
	 * filtered by that row.
	 */
	private void loadNewData(int index) {
		ListView listCategory = (ListView) findViewById(R.id.menu_list);
		// clear current datas
		String[] pictureTabId = new String[] { TAB01, TAB02 };
		for (String tabId : pictureTabId) {
			PictureImageListFragmentBase f = (PictureImageListFragmentBase) getSupportFragmentManager().findFragmentByTag(tabId);
			if (f != null) {
				f.clearAllData();
			}
		}
		FunpictyConfig.selectIndex = index;

		Bundle bundle = new Bundle();
		if (FunpictyConfig.SLID_MENU_TYPE == FunpictyConfig.MENU_TYPE_CATEGORY) {
			Logger.d("Reload by Category");

			// The cast assumes menu_list holds the adapter for the current menu type. The
			// initialize methods install that adapter and the change button flips the type.
			CategoryListAdapter adapter = (CategoryListAdapter) listCategory.getAdapter();
			ContentsCategory category = adapter.getItem(index);
			ActionBar actionbar = getSupportActionBar();
			actionbar.setTitle(category.getCategoryName());

			// category.
			if (!category.isAll()) {
				bundle.putBoolean("load_category_id", true);
				bundle.putString("load_category_id", category.getObjectId());
			} else {
				bundle.putString("load_app_id", null);
			}
		} else {
			Logger.d("Reload By app");

			AppListAdapter adapter = (AppListAdapter) listCategory.getAdapter();
			SodaApp app = adapter.getItem(index);
			ActionBar actionbar = getSupportActionBar();
			actionbar.setTitle(app.getAppName());

			// app
			if (!app.isAll()) {
				bundle.putString("load_app_id", app.getObjectId());
			} else {
				bundle.putString("load_app_id", null);
			}
		}

		// Every reload bundle carries picture_only=true, unlike the null bundle of the full fetch
		// in onCreate.
		bundle.putBoolean("picture_only", true);

		// remove last errors.
		Map<String, ParseException> error = ContentsManager.getInstance().getLastErrorMap();
		// Drops the stored errors for the newest and popular lists so they don't linger from the
		// previous filter.
		error.remove("key_newest_error");
		error.remove("key_popular_error");

		startFetchService(bundle);
	}

	// ----------------------------------------------- OnPictureImageItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id, PictureImageListFragmentBase.SelectItemType type) {
		// The tapped item comes from the fragment list's own adapter. The selection type becomes
		// the string extra "popular" or "new".
		PictureImage p = (PictureImage) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("id", p.getObjectId());
		intent.putExtra("type", type == PictureImageListFragmentBase.SelectItemType.PopularPictureImage ? "popular" : "new");
		startActivity(intent);
	}

	/**
	 * Shares state with the activity (mHost, the fragment manager and the error flag) because it
	 * is an inner class.
	 */
	private class ServiceObserver extends FetchServiceObserver {

		public ServiceObserver(Activity activity) {
			super(activity);
		}

		@Override
		protected void onCompleteLoadMessages(ParseException e) {
			// On success the badge is redrawn with the new unread count; on failure the badge is
			// left as it was.
			if (e == null) {
				setInfoCount();
			} else {
				Logger.e(e.getMessage(), e);
			}
		}

		// ------------------------------------------------- ContentManager call backs
		@Override
		public void onCompleteLoadNewest(ParseException e) {

			String tabId = mHost.getCurrentTabTag();

			// Newest-list results are applied only while the newest tab is showing. On error, that
			// tab is emptied, the one-time toast is shown and the error is logged.
			if (tabId.equals(BrowserActivity.TAB02)) {
				PictureImageListFragment f = (PictureImageListFragment) getSupportFragmentManager().findFragmentByTag(tabId);
				if (e == null) {

					if (tabId.equals(BrowserActivity.TAB02)) {
						f.refresh();
					}
				} else {
					f.setEmpty();
					handleErrorResult();
					Logger.e(e.getMessage(), e);
				}
			}
		}

		@Override
		public void onCompleteLoadPopular(ParseException e) {

			String tabId = mHost.getCurrentTabTag();

			// Mirrors onCompleteLoadNewest for the popular tab. Results arriving while the other
			// tab is showing change nothing here.
			if (tabId.equals(BrowserActivity.TAB01)) {
				PopularListFragment f = (PopularListFragment) getSupportFragmentManager().findFragmentByTag(tabId);
				if (e == null) {
					f.refresh();
				} else {
					f.setEmpty();
					handleErrorResult();
					Logger.e(e.getMessage(), e);
				}
			}
		}

		@Override
		public void onCompleteLoadCategory(ParseException e) {
			// A category load error triggers the toast, while an app-list error below is only
			// logged.
			if (e != null) {
				handleErrorResult();
				Logger.e(e.getMessage(), e);
			} else {
				// The menu is filled only if categories are the current menu type. Otherwise the
				// data waits in ContentsManager for the change button or onResume.
				if (FunpictyConfig.SLID_MENU_TYPE == FunpictyConfig.MENU_TYPE_CATEGORY) {
					List<ContentsCategory> data = ContentsManager.getInstance().getCategory();
					if (data != null) {
						initializeCategorySlideMenu(data);
					}
				}
			}
		}

		@Override
		public void onCompleteLoadAppList(ParseException e) {
			if (e != null) {
				Logger.e(e.getMessage(), e);
			} else {
				// Like onCompleteLoadCategory, the app list is shown only while the menu type is
				// apps.
				if (FunpictyConfig.SLID_MENU_TYPE == FunpictyConfig.MENU_TYPE_APP) {
					List<SodaApp> data = ContentsManager.getInstance().getApps();
					if (data != null) {
						initializeAppSlideMenu(data);
					}
				}

			}
		}
		
		@Override
		public void onCompleteLoadMyPost(ParseException e) {

		}

		@Override
		protected void onCompleteLoadMyLikes(ParseException e) {
			// Pushes the loaded likes into the showing tab's adapter so its rows redraw with them.
			// If that adapter isn't set yet, the likes are only logged here.
			if (e == null) {
				Logger.d("Success load my favors, count:" + ContentsManager.getInstance().getMyLikes().size());

				String tabId = mHost.getCurrentTabTag();
				PictureImageListFragmentBase f = (PictureImageListFragmentBase) getSupportFragmentManager().findFragmentByTag(tabId);
				PictureImageAdapter adapter = (PictureImageAdapter) f.getListAdapter();
				if (adapter != null) {
					adapter.setMyFavors(ContentsManager.getInstance().getMyLikes());
					adapter.notifyDataSetChanged();
					Logger.d("Set notifyDataSetChnaged");
				} else {
					Logger.d("Adapter is not set");
				}

			} else {
				Logger.e(e.getMessage(), e);
			}
		}
	}
}
