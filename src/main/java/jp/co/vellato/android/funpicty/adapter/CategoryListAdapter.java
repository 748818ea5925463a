/*
 * Binds ContentsCategory items to side-menu rows that show only the category name, reusing a
 * recycled row when one is passed in. The adapter also holds the application-wide Volley request
 * queue, which only cancelLoadAllImage uses, to cancel requests tagged with TAG_REQUEST_QUEUE.
 */
package jp.co.vellato.android.funpicty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.util.List;

import jp.co.vellato.android.funpicty.FunpictyApp;
import jp.co.vellato.android.funpicty.R;
import jp.co.vellato.android.funpicty.model.ContentsCategory;

public class CategoryListAdapter extends ArrayAdapter<ContentsCategory> {
    private static final Object TAG_REQUEST_QUEUE = new Object();
    private LayoutInflater mInflater;
    private RequestQueue mRequestQueue;

    public CategoryListAdapter(Context context, List<ContentsCategory> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRequestQueue = FunpictyApp.sRequestQueue;
    }

    /**
     * Rows carry no per-position state besides the text, so a recycled view needs only its name
     * reset.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = mInflater.inflate(R.layout.funpicty_sildemenu_cell_category, parent, false);
        }

        TextView name = (TextView) v.findViewById(R.id.sideMenu_categoryNameText);

        ContentsCategory c = getItem(position);
        name.setText(c.getCategoryName());

        return v;
    }

    public void cancelLoadAllImage() {
        mRequestQueue.cancelAll(TAG_REQUEST_QUEUE);
    }
}
