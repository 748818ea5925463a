/*
 * A shared list screen for picture images: each subclass says which list to take from the
 * ContentsManager singleton and which SelectItemType its clicks carry. refresh, first run from
 * onViewCreated, wraps the data in a card or list adapter chosen by FunpictyConfig.LIST_UI_PATTERN
 * and marks the user's likes. In debug mode it also registers a context menu whose items delete a
 * post from Parse or mail details about its author. Item clicks go to the attached activity when
 * it implements OnPictureImageItemClickListener. clearAllData, setEmpty and cancelLoadImage let
 * the host reset the list or stop image loading.
 */
package jp.co.vellato.android.funpicty.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.ParseException;

import java.util.List;

import jp.co.vellato.android.funpicty.FunpictyConfig;
import jp.co.vellato.android.funpicty.adapter.PictureImageAdapter;
import jp.co.vellato.android.funpicty.adapter.PictureImageCardAdapter;
import jp.co.vellato.android.funpicty.adapter.PictureImageListAdapter;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.service.ContentsManager;
import jp.co.vellato.android.funpicty.uniils.FunpictyUtil;
import jp.co.vellato.android.utils.Logger;

public abstract class PictureImageListFragmentBase extends ListFragment  {
	/**
	 * Menu item ids for the debug context menu, 0 and 1, matched in onContextItemSelected.
	 */
	public static final int DEBUG_CONTEXT_MENU_DELETE = 0;
	public static final int DEBUG_CONTEXT_MENU_USERINFO = DEBUG_CONTEXT_MENU_DELETE + 1;

	public enum SelectItemType{
		NewestPictureImage,
		PopularPictureImage,
		MyPost
	}
	public interface OnPictureImageItemClickListener{
		public void onItemClick(AdapterView<?> l, View v, int position, long id, SelectItemType type);
	}

	public interface OnPictureImageItemLongPressListener{
		public void onItemLongClick(AdapterView<?> l, View v, int position, long id, SelectItemType type);
	}

	private OnPictureImageItemClickListener mCallback;
	/**
	 * Taken when the fragment is constructed; refresh passes it to getListData.
	 */
	protected ContentsManager contentsManager = ContentsManager.getInstance();


	/**
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The empty text is "", so setEmpty shows a blank list rather than a message.
		setEmptyText("");
		refresh();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(null);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (FunpictyConfig.DEBUG_MODE) {
			menu.setHeaderTitle("デバックメニュー");
			menu.add(0, DEBUG_CONTEXT_MENU_DELETE, 0, "削除");
			menu.add(0, DEBUG_CONTEXT_MENU_USERINFO, 0, "違反者の詳細をメール");
			Logger.d("create debug context menu");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Every attached list fragment is asked; only the one whose list opened the menu handles it.
		if (info.targetView.getParent() != getListView()) {
			return super.onContextItemSelected(item);
		}
		// info.position indexes this list's adapter, and the cast relies on the list holding
		// PictureImage items.
		final PictureImage p = (PictureImage) getListView().getItemAtPosition(info.position);
		switch (item.getItemId()) {
			case DEBUG_CONTEXT_MENU_DELETE:
				Logger.d("Debugging delete mode");
				// Taken now, since the fragment may have lost its view and activity when the delete
				// ends.
				final PictureImageAdapter adapter = (PictureImageAdapter) getListView().getAdapter();
				final Context context = getActivity().getApplicationContext();
				p.deleteInBackground(new DeleteCallback() {

					@Override
					public void done(ParseException e) {
						if (e == null) {
							// The item is removed locally only after the server delete succeeds;
							// on an error the list is left as it is.
							adapter.remove(p);
							adapter.notifyDataSetChanged();
							Toast.makeText(context, "Parse delete(Debug)", Toast.LENGTH_SHORT).show();
						} else {
							Logger.e(e.getMessage(), e);
							Toast.makeText(context, "Parse delete error", Toast.LENGTH_SHORT).show();
						}
					}
				});
				break;
			case DEBUG_CONTEXT_MENU_USERINFO:
				sendIllegalUserInfo(p);
				break;
			default:
				// Unknown item ids are also reported as handled.
				return true;
		}
		return true;
	}

	protected PictureImageAdapter getPictuyreImageAdapter(List<PictureImage> data) {
		final PictureImageAdapter adapter;

		// Any LIST_UI_PATTERN value other than the card or list constant throws, at the first
		// refresh that has data.
		if (FunpictyConfig.LIST_UI_PATTERN == FunpictyConfig.UI_TYPE_CARD) {
			adapter = new PictureImageCardAdapter(getActivity(), data);
		} else if (FunpictyConfig.LIST_UI_PATTERN == FunpictyConfig.UI_TYPE_LIST) {
			adapter = new PictureImageListAdapter(getActivity(), data);
		} else {
			throw new RuntimeException("List ui pattern const is illegal value.");
		}
		return adapter;
	}

	public void sendIllegalUserInfo(final PictureImage p) {
		final String title = "This is sample";
		final StringBuilder bf = new StringBuilder();
		// The author and its Parse user must be loaded, since their object id and screen name go
		// into the mail body.
		final FunpictyUser user = p.getAuthor();

		bf.append("This is sample message.\n\n");
		bf.append("Illegal User info\n");
		bf.append("ObjectId : ").append(user.getParseUser().getObjectId()).append("\n");
		bf.append("ScreeenName:").append(user.getScreenName()).append("\n\n");

		final Intent intent = FunpictyUtil.createMaileIntent(title, bf.toString());
		startActivity(intent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// When the activity does not implement the listener, the field keeps whatever it held,
		// which is null for a new fragment.
		if (activity instanceof OnPictureImageItemClickListener) {
			mCallback = (OnPictureImageItemClickListener) activity;
		}
	}

	abstract SelectItemType getHandlingPictureImageType();

	protected abstract List<PictureImage> getListData(ContentsManager manager);

	public void refresh() {
		// Data may be null, for example while ContentsManager has not finished fetching.
		final List<PictureImage> data = getListData(contentsManager);
		if (data != null) {
			final PictureImageAdapter adapter = getPictuyreImageAdapter(data);
			// Likes are read from the singleton at each refresh, so the marks reflect the likes at
			// that moment.
			adapter.setMyFavors(ContentsManager.getInstance().getMyLikes());
			setListAdapter(adapter);
			if (FunpictyConfig.DEBUG_MODE) {
				// Only done in debug mode, so long presses open no menu in other builds.
				registerForContextMenu(getListView());
				Logger.d("Regist debug context menu");
			}
		} else {
			// Null data without an error leaves the list as it was until a later refresh; only a
			// failed fetch switches to the empty view.
			if (ContentsManager.getInstance().getFetchState() == ContentsManager.FetchState.HasError) {
				Logger.d("Set empty data, beacase data is null object");
				setEmpty();
			}
		}
	}

	public void clearAllData() {
		// Runs only while the fragment is resumed. setListShown(false) shows the progress view
		// instead of the list.
		if (isResumed()) {
			setListAdapter(null);
			setListShown(false);
		}
	}

	public void setEmpty() {
		setListAdapter(null);
		// Shows the list area with no adapter, so the blank empty text is displayed instead of the
		// progress view.
		setListShown(true);
	}

	public void cancelLoadImage() {

		// The cast holds for the adapters that refresh sets.
		final PictureImageAdapter adapter = (PictureImageAdapter) getListView().getAdapter();
		if (adapter != null) {
			Logger.d("Cacnel load Image");
			adapter.cancelLoadAllImage();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// mCallback is the Activity, when it listens for item clicks.
		if (mCallback != null) {
			// The subclass's type tells the activity which list the position belongs to.
			mCallback.onItemClick(l, v, position, id, getHandlingPictureImageType());
		}
	}
}
