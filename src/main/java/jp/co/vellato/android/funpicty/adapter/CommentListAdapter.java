/*
 * Binds Comment items to rows showing the author's profile image, the author's screen name and the
 * comment text. A delete button appears on the row whose comment id matches the one given at
 * construction. Profile images load through NetworkImageView with an ImageLoader on the
 * application-wide Volley queue and cache. Pressing delete removes the comment on the server in
 * the background; on success the adapter drops it from the list, refreshes, lowers commentCount on
 * the comment's picture and saves that in the background.
 */
package jp.co.vellato.android.funpicty.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.parse.DeleteCallback;
import com.parse.ParseException;

import java.util.List;

import jp.co.vellato.android.funpicty.FunpictyApp;
import jp.co.vellato.android.funpicty.R;
import jp.co.vellato.android.funpicty.model.Comment;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.utils.Logger;

public class CommentListAdapter extends ArrayAdapter<Comment> {
    private static final Object TAG_REQUEST_QUEUE = new Object();
    private String mMyCommentId;
    private LayoutInflater mInflater;
    private RequestQueue mRequestQueue;
    private ImageLoader.ImageCache mCache;
    protected ImageLoader mImageLoader;
    protected Activity mActivity;

    /**
     * The context must be an Activity, since it is cast for showing toasts. myCommentId may be
     * null, in which case no row shows a delete button.
     */
    public CommentListAdapter(Context context, List<Comment> objects, String myCommentId) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMyCommentId = myCommentId;
        mActivity = (Activity) context;
        mCache = FunpictyApp.imageCache;
        mRequestQueue = FunpictyApp.sRequestQueue;
        mImageLoader = new ImageLoader(mRequestQueue, mCache);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = mInflater.inflate(R.layout.funpicty_comment_cell_samll, parent, false);
        }

        final Comment c = getItem(position);
        TextView detail = (TextView) v.findViewById(R.id.comment_cell_comment);
        TextView authorText = (TextView) v.findViewById(R.id.comment_cell_author);
        ImageButton trashButton = (ImageButton) v.findViewById(R.id.comment_deleteButton);
        NetworkImageView profileImage = (NetworkImageView) v.findViewById(R.id.comment_cell_image);

        FunpictyUser author = c.getAuthor();
        // A comment with no author clears the image and name views of a recycled row.
        if (author != null) {
            profileImage.setImageUrl(author.getProfileImageUrl(), mImageLoader);
            authorText.setText(c.getAuthor().getScreenName());
        } else {
            profileImage.setImageUrl(null, mImageLoader);
            authorText.setText(null);
        }

        // コメントが自分のものかを確認し、自分のコメントであれば削除ボタンを表示
        if (mMyCommentId != null && mMyCommentId.equals(c.getObjectId())) {
            trashButton.setVisibility(View.VISIBLE);
            trashButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doDeleteComment(c);
                }
            });
        } else {
            // Hiding the button on every other row keeps a recycled row from still showing the
            // button from the user's own comment.
            trashButton.setVisibility(View.GONE);
        }

        detail.setText(c.getDetail());
        return v;
    }

    public void cancelLoadAllImage() {
        mRequestQueue.cancelAll(TAG_REQUEST_QUEUE);
    }

    /**
     * The picture is read before the delete starts and is used in the callback to bring its
     * comment counter down.
     */
    private void doDeleteComment(final Comment comment) {
        final PictureImage ref = comment.getPictureImage();

        comment.deleteInBackground(new DeleteCallback() {

            @Override
            public void done(ParseException e) {
                if (e != null) {
                    String msg = "";
                    if (!mActivity.isFinishing()) {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                    Logger.d("Failed to delete comment");
                } else {
                    // After a successful delete the row leaves the list and the picture's
                    // commentCount drops by one; that count change is saved as its own background
                    // request.
                    remove(comment);
                    notifyDataSetChanged();
                    ref.increment("commentCount", -1);
                    ref.saveInBackground();
                }
            }
        });

    }
}
