/*
 * Binds SodaApp items to list rows showing each app's name and icon, inflating funpicty_app_cell
 * only when no recycled view is passed in. Icons load through a Volley ImageLoader built on the
 * application-wide request queue and image cache, so icons already loaded come from the cache.
 * Each ImageView keeps its pending ImageContainer in its tag, which lets a recycled row cancel the
 * load it started for an earlier position.
 */
package jp.co.vellato.android.funpicty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import jp.co.vellato.android.funpicty.FunpictyApp;
import jp.co.vellato.android.funpicty.R;
import jp.co.vellato.android.funpicty.model.SodaApp;
import jp.co.vellato.android.funpicty.uniils.VolleyCache;

public class AppListAdapter extends ArrayAdapter<SodaApp> {
    private static final Object TAG_REQUEST_QUEUE = new Object();

    private LayoutInflater mInflater;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private VolleyCache mCache;

    public AppListAdapter(Context context, List<SodaApp> list) {
        super(context, 0, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mCache = FunpictyApp.imageCache;
        mRequestQueue = FunpictyApp.sRequestQueue;
        mImageLoader = new ImageLoader(mRequestQueue, mCache);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        if (v == null) {
            v = mInflater.inflate(R.layout.funpicty_app_cell, parent, false);
        }

        TextView appName = (TextView) v.findViewById(R.id.appcell_appName);
        ImageView appIcon = (ImageView) v.findViewById(R.id.appcell_appIcon);

        SodaApp app = getItem(position);
        appName.setText(app.getAppName());
        final String url = app.getIconUrl();
        // Without an icon URL the image is cleared, so a recycled row doesn't keep the previous
        // app's icon.
        if (url != null) {
            loadAsyncImage(appIcon, url, R.drawable.loading, android.R.drawable.ic_dialog_alert);
        } else {
            appIcon.setImageBitmap(null);
        }

        return v;
    }

    public void cancelLoadAllImage() {
        mRequestQueue.cancelAll(TAG_REQUEST_QUEUE);
    }

    /**
     * Cancels any request still stored on the view before starting a new one, then stores the new
     * container. The listener shows loadingResId while waiting and errorResId on failure.
     */
    protected void loadAsyncImage(ImageView imageView, String url, int loadingResId, int errorResId) {
        ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer) imageView.getTag();
        if (imageContainer != null) {
            imageContainer.cancelRequest();
        }

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, loadingResId, errorResId);
        imageView.setTag(mImageLoader.get(url, listener));

    }

}
