/*
 * Shows one picture's image, like and comment counts, author icon and name, and app name, and
 * toggles an inline list of its comment texts. onCreate reads the "id" and "type" extras and looks
 * the picture up in ContentsManager's newest or popular list. It then fills the views through
 * setDetails, or shows a toast and finishes when the picture is not found. Tapping the comment
 * button either clears the comment table or calls loadComments. loadComments fetches the comments
 * in the background, appends one table row per comment text and scrolls to the bottom.
 */
package jp.co.vellato.android.funpicty;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

import jp.co.vellato.android.funpicty.model.Comment;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.service.ContentsManager;
import jp.co.vellato.android.funpicty.uniils.FunpictyUtil;
import jp.co.vellato.android.funpicty.uniils.VolleyCache;
import jp.co.vellato.android.utils.Logger;
import jp.co.vellato.android.utils.UIHelper;

/**
 * 投稿の詳細を表示するActivity
 *
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class DetailActivity extends SherlockFragmentActivity implements View.OnClickListener {

    /**
     * Set only after a successful lookup; onClick checks it for null before loading comments.
     */
    private PictureImage mPictureImage;

    private NetworkImageView mContentsImage;
    private TextView mFavorText;
    private TextView mCommentText;
    private TextView mAppNameText;
    private NetworkImageView mProfileImage;
    private TextView mAuthorName;
    /**
     * Profile icons share the app-wide image cache, while the main picture uses its own
     * VolleyCache, sized by FunpictyConfig and created anew in each onCreate.
     */
    private ImageLoader mImageLoader;
    private ImageLoader mContentsImageLoader;
    private RequestQueue mRequestQueue;
    private Button mShowCommnetButton;
    private UIHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        mHelper = new UIHelper(this);

        setContentView(R.layout.funpicty_activity_detail_layout);
        mRequestQueue = FunpictyApp.sRequestQueue;
        ImageLoader.ImageCache cache = FunpictyApp.imageCache;
        mImageLoader = new ImageLoader(mRequestQueue, cache);
        mContentsImageLoader = new ImageLoader(mRequestQueue,
                new VolleyCache(FunpictyConfig.getCacheMemorySize(getApplicationContext())));
        mContentsImage = (NetworkImageView) findViewById(R.id.detail_iamge);
        mFavorText = (TextView) findViewById(R.id.detail_favorCount);
        mCommentText = (TextView) findViewById(R.id.detail_commentCount);
        mAppNameText = (TextView) findViewById(R.id.detail_textAppName);
        mProfileImage = (NetworkImageView) findViewById(R.id.detail_userIconImage);
        mAuthorName = (TextView) findViewById(R.id.detail_textAuthorName);
        mShowCommnetButton = (Button) findViewById(R.id.detail_buttonShowComment);
        mShowCommnetButton.setOnClickListener(this);

        Intent intent = getIntent();
        String objectId = intent.getStringExtra("id");
        String type = intent.getStringExtra("type");
        PictureImage p = null;
        // Both extras must be non-empty, and type must be exactly "new" or "popular"; any other
        // value leaves p null, and the screen then closes.
        if (!TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(type)) {
            if (type.equals("new")) {
                p = ContentsManager.getInstance().getNewestPictureImageById(objectId);
            } else if (type.equals("popular")) {
                p = ContentsManager.getInstance().getPopularPictureImageById(objectId);
            }
        }
        if (p != null) {
            setDetails(p);
            mPictureImage = p;
            Logger.d("Load success");
        } else {
            mHelper.showToast("Failed to load image");
            finish();
        }
    }

    /**
     * super is called but its result is ignored, so every item is reported as handled; Up acts
     * like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Each count goes through FunpictyUtil.getDigitShortString before its suffix is added; the
     * picture's author and application are both dereferenced, so neither may be null.
     */
    private void setDetails(PictureImage p) {
        mContentsImage.setImageUrl(p.getImageUrl(), mContentsImageLoader);

        FunpictyUser user = p.getAuthor();
        mCommentText.setText(
                FunpictyUtil.getDigitShortString(p.getCommentCount()) + " comments");
        mFavorText.setText(FunpictyUtil.getDigitShortString(p.getLikeCount()) + " likes");
        mProfileImage.setImageUrl(user.getProfileImageUrl(), mImageLoader);
        mAuthorName.setText(user.getScreenName());
        mAppNameText.setText(p.getApplication().getAppName());
    }

    @Override
    public void onClick(View v) {
        if (v == mShowCommnetButton && mPictureImage != null) {

            //A:すでにあるか
            TableLayout t = (TableLayout) findViewById(R.id.detail_commentTable);
            // Rows in the table mean the comments are shown, and a second tap clears them.
            if (t.getChildCount() > 0) {
                //B:ある
                t.removeAllViews();
                return;
            } else {
                //C:ない
                //非同期でコメントの一覧を取得
                loadComments(mPictureImage, t);
            }
        }
    }

    private static String generateKey(String url) {
        return String.valueOf(url.hashCode());
    }

    /**
     * Fetches the picture's comments off the UI thread and keeps only their detail text.
     */
    private void loadComments(final PictureImage p, final TableLayout t) {
        AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {

            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> commnets = new ArrayList<String>();
                try {
                    // A failed query returns null rather than a partial list, so onPostExecute
                    // shows the failure toast instead of appending rows.
                    for (Comment c : Comment.fetchComment(p)) {
                        commnets.add(c.getDetail());
                    }
                } catch (ParseException e) {
                    Logger.e(e.getMessage(), e);
                    return null;
                }
                return commnets;
            }

            @Override
            protected void onPostExecute(List<String> result) {
                // Each comment text becomes one TableRow that wraps an inflated cell and spans the
                // table's full width; rows are appended to the table, which onClick loads only
                // when it is empty.
                if (result != null) {
                    LayoutInflater infrater = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    for (String s : result) {
                        TableRow row = new TableRow(DetailActivity.this.getApplication());
                        //コメントセル作成
                        View v = infrater.inflate(R.layout.funpicty_comment_cell_samll, null);
                        TextView text = (TextView) v.findViewById(R.id.comment_cell_comment);
                        text.setText(s);
                        row.addView(v);
                        t.addView(row, new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));
                    }


                    final ScrollView scrollView = (ScrollView) DetailActivity.this
                            .findViewById(R.id.detail_scroll_outside);
                    // Posting the scroll lets it run after the new rows have been laid out; an
                    // immediate fullScroll would still use the old content height.
                    scrollView.post(new Runnable() {

                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });

                } else {
                    mHelper.showToast("Failed to load commnets");
                }
            }
        };
        task.execute();
    }
}
