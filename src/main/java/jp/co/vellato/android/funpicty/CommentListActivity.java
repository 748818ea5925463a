/*
 * Shows the comments posted on one picture and lets a logged-in user add a comment. onCreate looks
 * up the picture by the id passed in the intent, first among the newest pictures and then among
 * the popular ones, shows a loading dialog and starts GetTask. GetTask fetches the comments off
 * the UI thread and records whether the current user already wrote one in isCommented and
 * mMyCommentId. Back on the UI thread it installs the list adapter and shows the input row only to
 * a logged-in user who has not commented yet. doAddComment saves a new comment, increments the
 * picture's commentCount and inserts the comment at the top of the list.
 */
package jp.co.vellato.android.funpicty;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.List;

import jp.co.vellato.android.funpicty.adapter.CommentListAdapter;
import jp.co.vellato.android.funpicty.dialog.LoadingDialog;
import jp.co.vellato.android.funpicty.model.Comment;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.service.ContentsManager;
import jp.co.vellato.android.utils.Logger;
import jp.co.vellato.android.utils.UIHelper;

/**
 * 投稿されたコメント一覧を表示するActivity
 *
 */
public class CommentListActivity extends FunpictyActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Intent extra key holding the object id of the picture whose comments are shown; onCreate
     * throws when it is missing.
     */
    public static final String PIC_ID = "pic_id";
    /**
     * Extra key and values for the list a picture came from; onCreate here does not read them and
     * tries both lists instead.
     */
    public static final String REF_PIC_TYPE = "type";
    public static final String PIC_TYPE_NEW = "new";
    public static final String PIC_TYPE_POPULAR = "popullar";

    private ListView mListView;
    private PictureImage mRefPictureImage;
    private LoadingDialog mLoadingDialog;
    private ImageButton mAddButton;
    private EditText mEditComment;
    private View mEditLayout;
    private UIHelper mHelper;
    private NetworkImageView mProfileImage;
    /**
     * Created and executed once in onCreate; an AsyncTask instance cannot be executed a second
     * time.
     */
    private GetTask mGetTask;
    /**
     * Set by GetTask to true when the logged-in user wrote one of the fetched comments;
     * onPostExecute uses it to decide whether the input row is shown.
     */
    private boolean isCommented = false;
    /**
     * Object id of the current user's comment found by GetTask, or null when there is none; it is
     * handed to every CommentListAdapter built here.
     */
    private String mMyCommentId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setTitle("Comment");
        mHelper = new UIHelper(this);
        setContentView(R.layout.funpicty_activity_comment_list);
        String picId = getIntent().getStringExtra(PIC_ID);
        if (picId == null) {
            throw new RuntimeException("Ref picture image is null");
        }
        // The newest list is searched first and the popular list second, so a picture held in
        // either can be opened; when neither holds it the screen has nothing to show and throws.
        mRefPictureImage = ContentsManager.getInstance().getNewestPictureImageById(picId);
        if (mRefPictureImage == null) {
            mRefPictureImage = ContentsManager.getInstance().getPopularPictureImageById(picId);
        }
        if (mRefPictureImage == null) throw new RuntimeException("Ref is null");
        mListView = (ListView) findViewById(R.id.commentList_List);
        mAddButton = (ImageButton) findViewById(R.id.commentList_addButton);
        mAddButton.setOnClickListener(this);
        mEditComment = (EditText) findViewById(R.id.commentList_edit);
        mEditLayout = findViewById(R.id.commentList_addComment);
        // The input row starts hidden and becomes visible only after GetTask has checked for an
        // existing comment, so posting cannot begin before that check.
        mEditLayout.setVisibility(View.GONE);
        mProfileImage = (NetworkImageView) findViewById(R.id.commentList_profile);
        mGetTask = new GetTask();


        FunpictyUser me = FunpictyUser.getCurrentUser();
        // For a logged-in user viewing someone else's picture, the profile icon is loaded through
        // Volley with the app-wide queue and cache; on the user's own picture the icon is left
        // unset.
        if (me != null && me.isLoginedUser()) {
            //自分の画像でなければ、プロフィール画像を表示
            if (!mRefPictureImage.getAuthor().getParseUser().getObjectId()
                    .equals(me.getParseUser().getObjectId())) {

                mProfileImage.setImageUrl(me.getProfileImageUrl(),
                        new ImageLoader(FunpictyApp.sRequestQueue,
                                FunpictyApp.imageCache));
            }
        } else {
            //ログインアカウントがないときは、コメントの投稿はさせない
            mEditLayout.setVisibility(View.GONE);
        }

        // Shown before the task starts; onPostExecute dismisses it through hideLoadingDialog.
        mLoadingDialog = LoadingDialog.newInstance();
        mLoadingDialog.show(getSupportFragmentManager(), "loading");
        mGetTask.execute(mRefPictureImage);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so analytics measures the time this screen is
        // visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mAddButton) {
            doAddComment();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        CommentListAdapter adapter = (CommentListAdapter) mListView.getAdapter();
        Comment item = adapter.getItem(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rt;
        switch (item.getItemId()) {
            // The Up button in the action bar behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                rt = super.onOptionsItemSelected(item);
                break;
            default:
                rt = super.onOptionsItemSelected(item);
                break;
        }
        return rt;
    }

    /**
     * Takes the picture as its first parameter and returns its comments, or null when the picture
     * is null or the Parse query throws.
     */
    private class GetTask extends AsyncTask<PictureImage, Void, List<Comment>> {

        @Override
        protected List<Comment> doInBackground(PictureImage... params) {
            PictureImage ref = params[0];
            List<Comment> rt = null;
            if (ref == null) return rt;
            try {
                // fetchComment runs a blocking Parse query, which is why it sits in
                // doInBackground; when it throws, rt stays null and onPostExecute shows the
                // failure toast.
                rt = Comment.fetchComment(ref);

                //コメント済みかどうかチェック
                FunpictyUser user = FunpictyUser.getCurrentUser();
                boolean commendedObject = false;
                if (user != null && user.isLoginedUser()) {
                    String userId = user.getParseUser().getObjectId();
                    // Stops at the first comment by the current user. Example: user id u1 and
                    // comment authors [u2, u1, u1] gives isCommented true, and mMyCommentId holds
                    // the id of the second comment.
                    for (Comment c : rt) {
                        if (userId.equals(c.getAuthor().getParseUser().getObjectId())) {
                            commendedObject = true;
                            mMyCommentId = c.getObjectId();
                            break;
                        }
                    }
                    isCommented = commendedObject;
                } else {
                    //未ログイン
                    isCommented = false;
                }
            } catch (ParseException e) {
                Logger.e(e.getMessage(), e);
            }
            return rt;
        }

        @Override
        protected void onPostExecute(List<Comment> result) {
            hideLoadingDialog();
            if (result != null) {
                FunpictyUser user = FunpictyUser.getCurrentUser();
                // The empty view is added to the ListView's parent with RelativeLayout centring
                // rules. The adapter is still set, so a comment posted later by doAddComment has
                // an adapter to be inserted into.
                if (result.size() == 0) {

                    //動的に親に追加するViewを作成しなければならない
                    //ListViewはEmptyViewはセットさせたやつを入れるようになっているので、
                    //ただのTextViewでは、センターに謳うのは難しい
                    TextView emptyTextView = new TextView(CommentListActivity.this);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    param.addRule(RelativeLayout.CENTER_VERTICAL);
                    emptyTextView.setLayoutParams(param);
                    emptyTextView.setGravity(Gravity.CENTER);
                    emptyTextView.setText("No Comment");
                    emptyTextView.setTextColor(Color.LTGRAY);
                    ((ViewGroup) mListView.getParent()).addView(emptyTextView);
                    mListView.setEmptyView(emptyTextView);
                    CommentListAdapter adapter = new CommentListAdapter(CommentListActivity.this,
                            result, mMyCommentId);
                    mListView.setAdapter(adapter);
                    mHelper.showToast("NO comment");
                }else{
                    CommentListAdapter adapter = new CommentListAdapter(CommentListActivity.this,
                            result, mMyCommentId);
                    mListView.setAdapter(adapter);
                }

                // The input row appears only for a logged-in user with no comment found, and
                // doAddComment hides it again after a successful post.
                if (user != null && user.isLoginedUser()) {
                    if (!isCommented) {
                        mEditLayout.setVisibility(View.VISIBLE);
                    } else {
                        mEditLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // Failure message shown when the fetch returned null.
                String msg = "\u30b3\u30e1\u30f3\u30c8\u4e00\u89a7\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
                mHelper.showToast(msg);
            }
        }
    }

    /**
     * Does nothing once the activity is finishing. dismissAllowingStateLoss does not throw when
     * the state has already been saved, and runOnUiThread lets the Parse save callback call this
     * method too.
     */
    private void hideLoadingDialog() {
        if (isFinishing()) return;
        if (mLoadingDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.dismissAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Builds a comment for the shown picture with the current user as author and the typed text,
     * then saves it in the background. It relies on FunpictyUser.getCurrentUser() returning a
     * user.
     */
    private void doAddComment() {
        final Comment comment = new Comment();
        comment.setPictureImage(mRefPictureImage);
        comment.setAuthor(FunpictyUser.getCurrentUser().getParseUser());
        comment.setDetail(mEditComment.getEditableText().toString());

        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                hideLoadingDialog();
                if (e != null) {
                    Logger.e(e.getMessage(), e);
                    String msg = "Failed to post comment";
                    mHelper.showToast(msg);
                } else {
                    // On success the picture's commentCount is incremented and saved as a separate
                    // background request. The new comment goes to position 0, so it shows at the
                    // top, and the input row is hidden.
                    mRefPictureImage.increment("commentCount");
                    mRefPictureImage.saveInBackground();
                    CommentListAdapter adapter = (CommentListAdapter) mListView.getAdapter();
                    if (adapter != null) {
                        adapter.insert(comment, 0);
                        adapter.notifyDataSetChanged();
                    }
                    mEditLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
