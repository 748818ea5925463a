/*
 * Lists the app's in-app notification messages and opens a detail popup when a row is tapped. The
 * messages come from the shared ContentsManager store. If they are not loaded yet, the list has no
 * adapter until the FetchObserver returned by getServiceObserver gets onCompleteLoadMessages; that
 * callback rebuilds the list, or closes the screen on error. Read state lives in the "asread"
 * preferences, keyed by each message's object id: a tap marks the message read, and getView greys
 * read rows and shows their read label. Images load through Volley's ImageLoader, and each
 * ImageView's tag holds its pending request so a reused view can cancel it.
 */
package jp.co.vellato.android.funpicty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.List;

import jp.co.vellato.android.funpicty.dialog.LoadingDialog;
import jp.co.vellato.android.funpicty.model.MessageDetail;
import jp.co.vellato.android.funpicty.service.ContentsManager;
import jp.co.vellato.android.funpicty.service.FetchServiceObserver;
import jp.co.vellato.android.utils.Logger;
import jp.co.vellato.android.utils.UIHelper;

/**
 * アプリ内の更新通知を表示するアクティビティ
 */
public class PushMessageActivity extends FunpictyActivity implements
		OnItemClickListener {

	/**
	 * 通常起動モード
	 */
	public static final int LAUNCH_MODE_NORMAL = 1;

	/**
	 * 通知から起動された場合
	 */
	public static final int LAUNCH_MODE_NOTIFICATION = 2;
	private UIHelper mHelper = new UIHelper(this);
	private ListView mListView;
	private SharedPreferences mPref;
	private ImageLoader mImageLoader;
	private int mLaunchMode;
	private View mAdView;

	
	private LoadingDialog mLoadingDialog = null;
	/**
	 * Replaces whatever ad view is in browser_adViewContainer; null removes the old one and hides
	 * the container. The container is used without a null check, so the current content view must
	 * include it.
	 */
	protected void setAdView(View adView) {
		ViewGroup parent = (ViewGroup) findViewById(R.id.browser_adViewContainer);
		if (mAdView != null) {
			parent.removeView(mAdView);
		}
		mAdView = adView;
		if (adView != null) {
			parent.addView(adView);
			parent.setVisibility(View.VISIBLE);
		} else {
			parent.setVisibility(View.GONE);
		}
	}

	protected ViewGroup getAdContainer() {
		ViewGroup parent = (ViewGroup) findViewById(R.id.browser_adViewContainer);
		return parent;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		// An intent without a "mode" extra counts as launched from a notification.
		mLaunchMode = intent.getIntExtra("mode", LAUNCH_MODE_NOTIFICATION);
		// One boolean entry per read message, keyed by the message's object id.
		mPref = getSharedPreferences("asread", Context.MODE_PRIVATE);

		setContentView(R.layout.funpicty_activity_pushmessage);

		mListView = (ListView) findViewById(R.id.pushMessagel_list);
		mImageLoader = new ImageLoader(FunpictyApp.sRequestQueue,
				FunpictyApp.imageCache);
		// This result is only logged; updateListView fetches the messages again itself.
		List<MessageDetail> data = fetchPushMessage();
		if (FunpictyConfig.DEBUG_MODE && data == null) {
			Logger.d("Message is still loading");
		}
		// With messages not loaded yet this does nothing, and the list is filled later from
		// onCompleteLoadMessages.
		updateListView();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected FetchServiceObserver getServiceObserver() {

		return new FetchObserver(this);
	};

	@Override
	protected void onStop() {
		super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * アプリ内全通知メッセージの取得.
	 */
	private List<MessageDetail> fetchPushMessage() {
		return ContentsManager.getInstance().getMessages();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessageListAdapter adapter = ((MessageListAdapter) mListView
				.getAdapter());
		if (adapter != null) {
			final MessageDetail msg = adapter.getItem(position);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(
					R.layout.funpicty_message_detail_layout, null);
			TextView textSendingTime = (TextView) popupView
					.findViewById(R.id.detail_createDateText);
			
			TextView textViewTitle = (TextView) popupView
					.findViewById(R.id.detail_title);
			TextView textViewDescription = (TextView) popupView
					.findViewById(R.id.detail_detail);

			ImageView imageView = (ImageView) popupView
					.findViewById(R.id.detail_image);

			// The popup layout is inflated without a parent, so it gets explicit WRAP_CONTENT
			// params here.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			popupView.setLayoutParams(params);

			textViewTitle.setText(msg.getTitle());
			textViewDescription.setText(msg.getDetail());
			// Tapping the description only records an analytics event; the link itself opens
			// through the LinkMovementMethod that addTextLink sets.
			textViewDescription.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tracker easyTracker = EasyTracker.getTracker();
					easyTracker.sendEvent("info", "go_googleplay", msg.getLink(), null);
				}
			});
			textSendingTime.setText("");
			String link = msg.getLink();
			// An empty link or the literal text "null" means no link, and the description stays
			// plain text.
			if (!TextUtils.isEmpty(link) && !link.equals("null")) {
				addTextLink(textViewDescription, link, msg.getDetail());
			}
			ParseFile file = msg.getParseFile("image");
			if (file!=null) {
				loadAsyncImage(imageView, file.getUrl(), R.drawable.loading,
						android.R.drawable.ic_dialog_alert);
			}

			// full-width PopupWindow, 480px high
			final PopupWindow p = new PopupWindow(PushMessageActivity.this);
			p.setContentView(popupView);
			p.setWidth(LayoutParams.MATCH_PARENT);
			p.setHeight(480);

			p.setBackgroundDrawable(getResources().getDrawable(
					android.R.drawable.picture_frame));
			// Outside touches reach the interceptor below as ACTION_OUTSIDE, which dismisses the
			// popup.
			p.setOutsideTouchable(true);
			p.setTouchable(true);
			p.setFocusable(true);
			p.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						p.dismiss();
						return true;
					}
					return false;
				}
			});
			// The "read" event is sent only on the first open, because isRead is checked before
			// setAsRead stores the id; swapping these two steps would stop the event from ever
			// being sent.
			if (!isRead(msg.getObjectId())) {
				Tracker easyTracker = EasyTracker.getTracker();
	            easyTracker.sendEvent("info", "read", msg.getObjectId(), null);
			}
			setAsRead(msg.getObjectId());
			// show the popup at the center of the screen
			p.showAtLocation(mListView, Gravity.CENTER, 0, 0);
			// Redraws the rows so the tapped one now shows the read background and label.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a fresh adapter on each successful fetch; when the store still returns null, any
	 * current adapter and listener stay as they are.
	 */
	private void updateListView() {
		List<MessageDetail> data = fetchPushMessage();
		if (data != null) {
			Logger.d("update listView");
			mListView.setAdapter(new MessageListAdapter(PushMessageActivity.this,
					data));
			mListView.setOnItemClickListener(PushMessageActivity.this);
		}
	}

	/**
	 * 指定したTextViewにtextを表示し、かつurlのリンクを生成します
	 */
	private void addTextLink(TextView textLink, String url, String text) {

		// The movement method is set in both branches, so links in the text stay clickable.
		MovementMethod m = LinkMovementMethod.getInstance();
		textLink.setMovementMethod(m);
		if (!TextUtils.isEmpty(url) && !url.equals("null")) {
			Spanned str = Html.fromHtml("<a href=\"" + url + "\">" + text
					+ "</a>");
			textLink.setText(str);
			textLink.setVisibility(View.VISIBLE);
		} else {
			textLink.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("CommitPrefEdits")
	private void setAsRead(String id) {

		// commit writes synchronously. The stored value does not matter, because isRead only
		// checks that the key is present.
		mPref.edit().putBoolean(id, true).commit();
	}

	private boolean isRead(String id) {
		return mPref.contains(id);
	}

	/**
	 * Any request still tied to this ImageView, found through its tag, is cancelled first. A
	 * recycled row therefore cannot be overwritten by the image of the row it showed before.
	 */
	protected void loadAsyncImage(ImageView imageView, String url,
			int loadingImageResId, int failureImageResId) {
		ImageContainer container = (ImageContainer) imageView.getTag();
		if (container != null) {
			container.cancelRequest();
		}
		ImageListener listener = ImageLoader.getImageListener(imageView,
				loadingImageResId, failureImageResId);
		// The listener shows the loading resource at once and the failure resource if the request
		// fails; the new container is saved as the tag for the next call.
		container = mImageLoader.get(url, listener);
		imageView.setTag(container);
	}

	/**
	 * Of its callbacks, only the message callback does anything; the category, newest, popular,
	 * app list and my-post loads are ignored here.
	 */
	private class FetchObserver extends FetchServiceObserver {

		public FetchObserver(Activity owner) {
			super(owner);
		}

		@Override
		public void onCompleteLoadCategory(ParseException e) {
		}

		@Override
		public void onCompleteLoadNewest(ParseException e) {
		}

		@Override
		public void onCompleteLoadPopular(ParseException e) {
		}

		@Override
		protected void onCompleteLoadMessages(ParseException e) {
			// A failed message load shows an error toast and closes the activity, because there is
			// nothing to list.
			if (e != null) {
				String msg = getString(R.string.funpicty_msg_error_get_message);
				mHelper.showToast(msg);
				finish();
			} else {
				Logger.d("Ui update");
				updateListView();
			}

		}

		@Override
		public void onCompleteLoadAppList(ParseException e) {
		}

		@Override
		public void onCompleteLoadMyPost(ParseException e) {
		}
		
	}

	/**
	 * メッセージリストを表示する為のAdapter
	 */
	private class MessageListAdapter extends ArrayAdapter<MessageDetail> {

		private LayoutInflater mInflater;

		protected ImageLoader mImageLoader;

		private RequestQueue mRequestQueue;


		public MessageListAdapter(Activity context, List<MessageDetail> messages) {
			// A resource id of 0 is enough because getView inflates its own row layout.
			super(context, 0, messages);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mRequestQueue = FunpictyApp.sRequestQueue;
			mImageLoader = new ImageLoader(mRequestQueue, FunpictyApp.imageCache);
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final ShopViewHolder holder;
			// The first use of a row inflates it and caches its child views in a holder; later
			// recycled uses read the holder back from the tag.
			if (v == null) {
				v = mInflater.inflate(R.layout.funpicty_cell_messages_layout,
						null);

				holder = new ShopViewHolder();
				holder.rootView = v.findViewById(R.id.msg_rootView);
				holder.textViewTitle = (TextView) v
						.findViewById(R.id.msg_title);
				holder.textViewDescription = (TextView) v
						.findViewById(R.id.msg_detail);
				holder.textsendingTime = (TextView) v
						.findViewById(R.id.msg_createDateText);

				holder.imageView = (ImageView) v
						.findViewById(R.id.msg_image);
				holder.textAsRead = (TextView) v.findViewById(R.id.msg_AsRead);

				v.setTag(holder);
			} else {
				holder = (ShopViewHolder) v.getTag();
			}

			MessageDetail msg = getItem(position);
			holder.textViewTitle.setText(msg.getTitle());
			// List rows show only the title and date; the full detail appears in the popup.
			holder.textViewDescription.setText("");

			// The date format follows the device's locale and date settings.
			java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());

	        String dateString = df.format(msg.getCreatedAt());

	        if (dateString != null) {
				holder.textsendingTime.setText(dateString);
			}else{
				holder.textsendingTime.setText("");
			}
			// Unread rows are white with the read label hidden; read rows get a light grey
			// background with the label shown.
			if (!isRead(msg.getObjectId())) {
				holder.rootView.setBackgroundColor(Color.WHITE);
				holder.textAsRead.setVisibility(View.INVISIBLE);
			} else {
				holder.rootView.setBackgroundColor(Color.parseColor("#f5f5f5"));
				holder.textAsRead.setVisibility(View.VISIBLE);
			}

			ParseFile file = msg.getParseFile("image");
			// Without an image file the row's image is cleared, so a recycled row does not show the
			// previous row's image.
			if (file!=null) {
				loadAsyncImage(holder.imageView, file.getUrl(), R.drawable.loading,
						android.R.drawable.ic_dialog_alert);
			} else {
				holder.imageView.setImageDrawable(null);
			}
			return v;
		}

		private class ShopViewHolder {

			View rootView;
			TextView textViewTitle;
			TextView textViewDescription;
			TextView textsendingTime;
			TextView textAsRead;
			ImageView imageView;
		}

	}

}
