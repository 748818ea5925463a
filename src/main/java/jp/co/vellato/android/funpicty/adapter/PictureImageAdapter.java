/*
 * Backs the picture lists: an ArrayAdapter of PictureImage that shares the app-wide image cache
 * and request queue through its own ImageLoaderEx, and gives row-building subclasses helpers for
 * count labels, deleting, sharing and loading images into recycled views. The like helpers read
 * and change one favor map keyed by picture objectId, which is set from outside through
 * setMyFavors. They change it before the server answers and put it back on failure. The map of
 * pending requests blocks a second tap on the same picture until the first callback runs.
 * doAddFavor and doRemoveLike read the favor map without a null check, so setMyFavors has to be
 * called before either of them.
 */
package jp.co.vellato.android.funpicty.adapter;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.vellato.android.funpicty.FunpictyApp;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.Like;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.uniils.VolleyCache;
import jp.co.vellato.android.utils.FileEx;
import jp.co.vellato.android.utils.ImageLoaderEx;
import jp.co.vellato.android.utils.Logger;

/**
 * アプリのパッケージ名もList表示させるので、
 * PictureImageアダプターを継承するものは アプリもFetchするかReferenceすること。
 */
public class PictureImageAdapter extends ArrayAdapter<PictureImage> {

    /**
     * Also read directly in loadAsyncImage to tell whether a URL's bitmap is already cached.
     */
    private ImageLoader.ImageCache mCache;
    private RequestQueue mRequestQueue;
    /**
     * Used as a set of pending like requests, each key mapped to itself: doAddFavor keys by
     * picture objectId and doRemoveLike by the Like's own objectId.
     */
    private Map<String, String> requestObjectId = new HashMap<String, String>();
    protected Activity mActivity;
    /**
     * Tag handed to RequestQueue.cancelAll in cancelLoadAllImage.
     */
    private static final Object TAG_REQUEST_QUEUE = new Object();
    protected LayoutInflater mInflater;
    protected ImageLoaderEx mImageLoader;
    /**
     * The current user's likes keyed by picture objectId; null until setMyFavors, and the card
     * adapter then draws the like button as disabled.
     */
    private Map<String, Like> mMyFavors;

    /**
     * Read through both enableDeleteButton and isMyPictures; true puts rows into "my pictures"
     * mode.
     */
    private boolean mEnableDeleteButton;

    public PictureImageAdapter(Activity context, List<PictureImage> objects) {
        // Layout resource 0, because subclasses inflate their own rows in getView.
        super(context,0, objects);
        mEnableDeleteButton = false;

        mInflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        mActivity = context;
        mCache = FunpictyApp.imageCache;
        mRequestQueue = FunpictyApp.sRequestQueue;

        // Each adapter gets its own loader, but it sits on the shared queue and cache, so cached
        // bitmaps are reused across screens.
        mImageLoader = new ImageLoaderEx(mRequestQueue, mCache);

        mMyFavors = null;
    }

    protected Map<String, Like> getMyFavors() { return mMyFavors; }
    public void setMyFavors( Map<String, Like> favors ) {  mMyFavors = favors;  }

    public void setDeleteButton(boolean enable) {mEnableDeleteButton = enable;}
    public boolean enableDeleteButton() {return mEnableDeleteButton;}
    /** Deleteボタンが表示されるか否か
     */
    public boolean isMyPictures() { return mEnableDeleteButton; }

    /**
     * Values of 100000 and up show whole thousands, rounded down: 123456 gives "123k", while 99999
     * stays "99999".
     */
    protected String getDigitShortString(int v) {
        String s;
        if( v >= 100000 ) {
            s = (v / 1000) + "k";
        } else {
            s = String.valueOf(v);
        }
        return s;
    }

    /**
     * The row leaves the list before the server delete starts and is not put back if the delete
     * fails; a null callback picks the overload without one.
     */
    protected void deletePictureImage( final PictureImage p, DeleteCallback cb ) {
        remove(p); // Take off from the list immediately.
        if( cb != null )
            p.deleteInBackground( cb );
        else
            p.deleteInBackground();
        notifyDataSetChanged();
    }

    /**
     * 共有する
     * @param ext ファイルタイプ
     */
    protected void share( String url, final String ext ) {
        // A failed image load shows the same message as a failed write.
        mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mActivity, "Load errro ", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // A single file per extension in the external cache dir, so each share overwrites
                // the last one.
                String tmpPath = mActivity.getExternalCacheDir().getAbsolutePath()
                        + File.separator + "share." + ext;

                Bitmap bm = response.getBitmap();
                // Volley can first call onResponse with a null bitmap while the image is still
                // loading; that call is skipped and the share runs on the call that carries the
                // bitmap.
                if ( bm != null ) {
                    try {
                        FileEx.writeBitmapAsJpeg(bm, tmpPath, 100 );
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/" + ext);

                        File imageFileToShare = new File(tmpPath);
                        Uri uri = Uri.fromFile(imageFileToShare);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        // Launch sharing for image
                        try {
                            // If no app can take the share, the error is only logged and the user
                            // sees nothing.
                            mActivity.startActivity(Intent.createChooser(share, "Share with"));
                        } catch (ActivityNotFoundException ex) {
                            Logger.e(ex.getMessage(), ex);
                        }
                    } catch (IOException e) {
                        Logger.e(e.getMessage(), e);
                        Toast.makeText(mActivity, "Load errro ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    protected void doRemoveLike(final Like myLike) {
        if(getMyFavors().containsKey(myLike.getPictureImage().getObjectId()) == false )
            return;
        final String pictureId = myLike.getPictureImage().getObjectId();
        Logger.d("Hoge");
        final String requestId = myLike.getObjectId();

        if(requestId == null)
            return;

        // Checking the picture id as well blocks a remove while a doAddFavor for the same picture,
        // which is keyed by picture id, is still pending.
        if(requestObjectId.containsKey(requestId) || requestObjectId.containsKey(myLike.getPictureImage().getObjectId())) {
            Logger.d("Already Requeested");
            return;
        }

        requestObjectId.put(requestId, requestId);

        // Optimistic: the row shows as not liked before deleteLike answers.
        getMyFavors().remove(pictureId);
        notifyDataSetChanged();
        myLike.deleteLike( new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                // The key is cleared before the result is checked, so the user can retry after
                // either outcome.
                requestObjectId.remove(requestId);
                if( e == null ){
                    notifyDataSetChanged();
                } else {
                    Logger.e(e.getMessage(), e);
                    getMyFavors().put(pictureId, myLike); // Recovery.
                    // Mirrors the rollback in doAddFavor by adding one back to the picture's like
                    // count.
                    myLike.getPictureImage().increment(PictureImage.LIKE_COUNT);
                    notifyDataSetChanged();
                    // The toast is skipped once the activity is finishing.
                    if( mActivity != null && mActivity.isFinishing() == false ) {
                        Toast.makeText(mActivity, "Failed to delete favor", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        Logger.d("Call remove like");
    }
    protected void doAddFavor(final PictureImage p) {
        if( getMyFavors().containsKey(p.getObjectId()) )
            return;
        // Built from the current user and this picture; the pending check below runs after it is
        // built.
        final Like newLike = new Like(FunpictyUser.getCurrentUser(), p );
        Logger.d("Call add like");

        final String requestId = p.getObjectId();
        if( requestObjectId.containsKey(requestId)) {
            Logger.d("Already Requeested, ignore!");
            return;
        }

        requestObjectId.put(requestId, requestId);
        Logger.d("Adding picture id " + requestId);

        // Reflect in the list before the request completes; rolled back on failure.
        getMyFavors().put(p.getObjectId(), newLike);
        notifyDataSetChanged();

        newLike.postLike(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                requestObjectId.remove(requestId); // clear.
                if (e == null) {
                    notifyDataSetChanged();
                } else {
                    // Rolls back the optimistic entry and the count that postLike raised.
                    getMyFavors().remove(p.getObjectId());
                    p.increment(PictureImage.LIKE_COUNT, -1);
                    notifyDataSetChanged();
                    Logger.e(e.getMessage(), e);
                    if (mActivity != null && mActivity.isFinishing() == false) {
                        Toast.makeText(mActivity, "Failed to add favor", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Cancels queued requests carrying TAG_REQUEST_QUEUE.
     */
    public void cancelLoadAllImage() {
        mRequestQueue.cancelAll(TAG_REQUEST_QUEUE);
    }
    /**
     * Views of one row, stored in the row's tag so recycled rows skip findViewById; the list
     * adapter fills only six of these fields.
     */
    protected static class ViewHolder {
        ImageView contentImage;
        ImageView profileImage;
        TextView userName; // AuthorName
        TextView commentCount;
        TextView favorCount;
        TextView captionText;
        TextView categoryName;

        ImageView appImage;
        TextView appNameText;

        Button commentButton;
        Button favorButton;
        Button menuButton;
        ImageButton mDeleteButton;

        ProgressBar progress;
    }

    /**
     * A recycled ImageView may still be loading an earlier URL, so the request kept in its tag is
     * cancelled and the new container stored there. abortCache is true when the bitmap is not yet
     * in the cache, and the listener also gets the placeholder and error resources. With a null
     * URL the view is left blank.
     */
    protected void loadAsyncImage( final ImageView imageView, String url, final int resId, final int errId) {

        imageView.setImageBitmap(null);
        ImageContainer oldImgContainer = (ImageContainer) imageView.getTag();
        if( oldImgContainer != null ) {
            oldImgContainer.cancelRequest();
        }

        String key = VolleyCache.generateKey(url);
        boolean abortCache = ( mCache.getBitmap(key) == null );

        ImageListener listener = ImageLoaderEx.getImageListener(imageView, resId, errId, abortCache );

        if( url != null ) {
            ImageContainer newImgContainer = mImageLoader.get(url, listener);
            imageView.setTag(newImgContainer);
        }
    }
    /**
     * Variant for a view with a progress bar: the image is hidden and the bar shown before the
     * load. Both go to the listener built by ImageLoaderEx, and a null URL starts no request.
     */
    protected void loadAsyncImage( ImageView imageView, String url, final ProgressBar progress, final int errId) {
        imageView.setImageBitmap(null);
        imageView.setVisibility(View.INVISIBLE);
        if( progress != null )
            progress.setVisibility(View.VISIBLE);


        ImageContainer oldImgContainer = (ImageContainer) imageView.getTag();
        if( oldImgContainer != null ) {
            oldImgContainer.cancelRequest();
        }

        ImageListener listener = ImageLoaderEx.getImageListener(imageView, progress, errId );

        if( url != null ) {
            ImageContainer newImgContainer = mImageLoader.get(url, listener);
            imageView.setTag(newImgContainer);
        }
    }
}
