/*
 * Shows the apps returned by SodaApp.fetchFunpictyApps in a ListView created in code, loading them
 * off the main thread with an AsyncTask started from onCreateView. Once the fetch returns, the
 * task fills the list with an AppListAdapter, or shows a toast when the fetch failed. onPause asks
 * that adapter to stop its image loads.
 */
package jp.co.vellato.android.funpicty.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.ParseException;

import java.util.List;

import jp.co.vellato.android.funpicty.adapter.AppListAdapter;
import jp.co.vellato.android.funpicty.model.SodaApp;
import jp.co.vellato.android.funpicty.service.ContentsManager;
import jp.co.vellato.android.utils.Logger;

public class AppListFragment extends Fragment {
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView listView = new ListView(getActivity());
        mListView = listView;
        final ContentsManager contentsManager = ContentsManager.getInstance();

        final AsyncTask<ListView, Void, List<SodaApp>> task = new AsyncTask<ListView, Void, List<SodaApp>>() {

            // Shadows the fragment's field. It is taken from the execute argument in
            // doInBackground and read back in onPostExecute.
            private ListView mListView;

            @Override
            protected List<SodaApp> doInBackground(ListView... params) {
                mListView = params[0];
                // Stays null when the fetch throws a ParseException, and onPostExecute turns null
                // into the failure toast.
                List<SodaApp> list = null;
                try {
                    list = SodaApp.fetchFunpictyApps();
                } catch (ParseException e) {
                    Logger.e(e.getMessage(), e);
                }
                return list;
            }


            @Override
            protected void onPostExecute(List<SodaApp> result) {
                // Skips all UI work once the fragment is detached, since the fetch may outlast it.
                if (getActivity() != null) {
                    if (result != null) {
                        mListView.setAdapter(new AppListAdapter(getActivity(), result));
                    } else {
                        Toast.makeText(getActivity(), "Failed to get App list", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        task.execute(listView);


        return listView;
    }

    @Override
    public void onPause() {
        cancelLoadImage();
        super.onPause();
    }


    public void cancelLoadImage() {

        // getAdapter returns null until the task has set one, so nothing is cancelled before the
        // list has loaded.
        final AppListAdapter adapter = (AppListAdapter) mListView.getAdapter();
        if (adapter != null) {
            Logger.d("Cacnel load Image");
            adapter.cancelLoadAllImage();
        }
    }
}
