/*
 * Shows a picked image file with a caption box and a category spinner, and sends them to an upload
 * service for a logged-in user. The image path, the class to return to on back, and the class to
 * open after a successful upload arrive as intent extras. The spinner is filled from
 * ContentsManager's cached app and category lists. When those are missing, it is filled after the
 * fetch service reports back through FetchObserver, and the upload button stays disabled until
 * then. onResume sends a logged-out user to SignupActivity once, and leaves the screen if they
 * return still logged out; ServiceObserver closes the loading dialog and, on success, clears
 * cached image lists, refetches and moves on.
 */
package jp.co.vellato.android.funpicty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseException;

import java.io.File;
import java.util.List;

import jp.co.vellato.android.funpicty.dialog.LoadingDialog;
import jp.co.vellato.android.funpicty.model.ContentsCategory;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.SodaApp;
import jp.co.vellato.android.funpicty.service.ContentsManager;
import jp.co.vellato.android.funpicty.service.FetchServiceObserver;
import jp.co.vellato.android.funpicty.service.UploadServiceObserver;
import jp.co.vellato.android.utils.Logger;
import jp.co.vellato.android.utils.UIHelper;

/**
 * Activity : ContentsUpload
 * 
 */
public class UploadActivity extends FunpictyActivity implements View.OnClickListener {
    /**
     * Intent extra holding the fully qualified class name opened after a successful upload; when
     * it is absent, BrowserActivity is used.
     */
    public static final String KEY_SUCCESS_TRANSIT_CLASS_NAME = "next";
    /**
     * Intent extra with the class name that onBackPressed starts again.
     */
    public static final String KEY_PREVIOUS_CLASS_NAME = "previous";
    /**
     * Intent extra with the local file path of the image to decode and upload.
     */
    public static final String KEY_IMAGE_PATH = "upload_binary";
    private Spinner mCategorySpinner;
    private EditText mEditCaption;
    private String mImagePath;
    private ImageView mImageView;
    private UIHelper mHelper = new UIHelper(this);
    private String previousClassName = null;
    private String mNextActivityName = null;
    /**
     * Set after the first redirect to SignupActivity, so a later onResume can tell a user who came
     * back still logged out from a first visit.
     */
    private boolean isAlreadyCalledSignupActivity = false;
    /**
     * Shown while an upload runs; dismissed on pause and in both upload callbacks.
     */
    private LoadingDialog mLoadingDialog;
    private Button mUploadButton;

    /**
     * Returns the inner observers whose callbacks, below, react to upload and fetch results for
     * this screen.
     */
    @Override
    protected UploadServiceObserver getUploadObserver() {
        return new ServiceObserver(this);
    }

    @Override
    protected FetchServiceObserver getServiceObserver() {
        return new FetchObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.funpicty_activity_upload);

        Intent intent = getIntent();
        if (FunpictyConfig.DEBUG_MODE) {
            Logger.d("DEBUG_MODE : Check Intent args");
            checkIntentArgs(intent);
        }

        mImagePath = intent.getStringExtra(KEY_IMAGE_PATH);

        // find Views
        mUploadButton = (Button) findViewById(R.id.upload_uploadButton);
        mUploadButton.setOnClickListener(this);
        // Stays disabled until initializeSpinner has categories, so no upload can start before a
        // category can be chosen.
        mUploadButton.setEnabled(false);

        mEditCaption = (EditText) findViewById(R.id.upload_editCaption);
        // Hides the soft keyboard when the caption loses focus; onPostResume relies on this by
        // moving focus to the image view.
        mEditCaption.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        });
        mImageView = (ImageView) findViewById(R.id.upload_imageView);

        mCategorySpinner = (Spinner) findViewById(R.id.upload_categorySpinner);
        mCategorySpinner.setEnabled(false);

        SodaApp app = ContentsManager.getInstance().getAppByPackageName(getPackageName());
        // Both cached lists are needed: the app supplies the default category, and the category
        // list supplies the spinner entries.
        if (app != null && ContentsManager.getInstance().getCategory() != null) {
            // 表示用データの値が既にある場合
            initializeSpinner(app, ContentsManager.getInstance().getCategory());
        } else {
            // ない場合
            Logger.d("call service");
            // A current app id is passed to the fetch service under load_app_id; without one, the
            // service is started with no arguments.
            if (FunpictyConfig.CurrentAppId != null) {
                Bundle b = new Bundle();
                b.putString("load_app_id", FunpictyConfig.CurrentAppId);
                startFetchService(b);
            } else {
                startFetchService(null);
            }
        }

        Logger.d("Upload image path is " + mImagePath);

        previousClassName = getIntent().getStringExtra(KEY_PREVIOUS_CLASS_NAME);
        mNextActivityName = getIntent().getStringExtra(KEY_SUCCESS_TRANSIT_CLASS_NAME);

    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume a logged-out user is sent to sign up once; on later resumes, a user
        // still logged out leaves through onBackPressed.
        if (!isAlreadyCalledSignupActivity) {
            // ユーザー認証確認を行う
            if (!FunpictyUser.isLogined()) {
                Logger.d("User is not authenticated, call Signup activity");
                // 未だログインしてないユーザーの場合なので、ログインさせるために遷移
                Intent intent = new Intent(this, SignupActivity.class);
                startActivity(intent);
                isAlreadyCalledSignupActivity = true;
            }
        } else {
            if (!FunpictyUser.isLogined()) {
                onBackPressed();
            }
        }
        // The image is decoded again on every resume, including after returning from signup.
        asyncSetImage(mImagePath, mImageView);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Pulling focus to the image view keeps the caption from holding focus on resume, which
        // also fires its keyboard-hiding listener.
        foceSetFocus(mImageView);
    }

    /**
     * Makes the view focusable in both touch and non-touch mode first, because requestFocus fails
     * on a view that isn't focusable; requestFocusFromTouch is tried only when requestFocus still
     * fails.
     */
    public void foceSetFocus(View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        if (!v.requestFocus()) {
            v.requestFocusFromTouch();
        }
    }

    @Override
    protected void onPause() {
        // The keyboard and loading dialog are dismissed before super.onPause, so neither stays up
        // once the activity is paused.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditCaption.getWindowToken(), 0);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        super.onPause();
    }

    /**
     * Decodes the file off the main thread. A null result, such as from a missing or non-image
     * file, shows an error toast and finishes; results that arrive after the activity started
     * finishing are dropped.
     */
    private void asyncSetImage(final String filePath, final ImageView v) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                return BitmapFactory.decodeFile(filePath);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (!isFinishing()) {
                    if (result != null) {
                        v.setImageBitmap(result);
                    } else {
                        Logger.d("Failed read file, something wropng");
                        String msg = getString(R.string.funpicty_msg_error_read_image);
                        mHelper.showToast(msg);
                        finish();
                    }
                }
            }
        }.execute();
    }

    /**
     * Runs only in debug mode. It throws when the path extra is missing or names no existing file,
     * so a bad caller fails at once rather than at decode time.
     */
    private void checkIntentArgs(Intent intent) {
        final String filePath = intent.getStringExtra(KEY_IMAGE_PATH);
        if (filePath == null) {
            throw new RuntimeException("Upload Image path is null!");
        }
        File imageFile = new File(filePath);
        if (!imageFile.exists()) {
            throw new RuntimeException("Upload Image file not exsits!");
        }
    }

    private void initializeSpinner(SodaApp app, List<ContentsCategory> categoies) {
        Logger.d("initialize spinner");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Entries for which isAll() is true are left out. Spinner position p therefore maps to
        // categories index p + 1 while the single isAll entry is the first one, and onClick uses
        // the same offset.
        for (ContentsCategory c : categoies) {
            if (!c.isAll()) {
                adapter.add(c.getCategoryName());
            }
        }

        mCategorySpinner.setAdapter(adapter);

        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // デフォルトの値を取得
        ContentsCategory defaultCategory = app.getCategory();
        // デフォルト値のindexを読み取る
        int defualtIndex = 0;
        // Matches the app's default category by object id and turns its list index into a spinner
        // position. With [All, Food, Travel] and default Travel at index 2, position 1 is
        // selected; with no match, position 0 stays.
        for (int i = 0; i < categoies.size(); i++) {
            if (categoies.get(i).getObjectId() != null
                    && categoies.get(i).getObjectId().equals(defaultCategory.getObjectId())) {
                defualtIndex = i - 1;
                break;
            }
        }

        mCategorySpinner.setSelection(defualtIndex);
        // Enabled only now, after the adapter and a selection exist.
        mUploadButton.setEnabled(true);
        mCategorySpinner.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Only the upload button reacts, and only when a current user exists and is logged in;
        // otherwise the click does nothing.
        if (v == mUploadButton && FunpictyUser.getCurrentUser() != null
                && FunpictyUser.getCurrentUser().isLoginedUser()) {

            List<ContentsCategory> categories = ContentsManager.getInstance().getCategory();
            final int index = mCategorySpinner.getSelectedItemPosition();

            // Adds back the one skipped isAll entry, so spinner position 0 reads categories index
            // 1.
            ContentsCategory c = categories.get(index + 1);
            Bundle bundle = new Bundle();
            bundle.putString("caption", mEditCaption.getEditableText().toString());
            bundle.putString("image_path", mImagePath);
            bundle.putString("category", c.getObjectId());
            // The service receives the caption, the image path and the chosen category's object
            // id; the result comes back through ServiceObserver.onCompleteUpload.
            startUploadService(bundle);
            mLoadingDialog = LoadingDialog.newInstance();
            mLoadingDialog.show(getSupportFragmentManager(), "Please wait...");
            EasyTracker.getTracker().sendEvent("funpicty", "upload", null, null);
            Logger.d("Call upload service");
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        // After the normal back handling, reopens the class named by the previous extra and plays
        // the closing animation.
        intent.setClassName(getPackageName(), previousClassName);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Handles fetch-service results. Only the category and app list loads matter here, since the
     * spinner needs both.
     */
    private class FetchObserver extends FetchServiceObserver {

        public FetchObserver(Activity activity) {
            super(activity);
        }

        @Override
        public void onCompleteLoadNewest(ParseException e) {
            // 自インテントからは無視
        }

        @Override
        public void onCompleteLoadPopular(ParseException e) {
            // 自インテントからは無視
        }

        @Override
        public void onCompleteLoadMyPost(ParseException e) {
            // 自インテントからは無視
        }

        @Override
        public void onCompleteLoadCategory(ParseException e) {
            if (e == null) {
                // Finishes when the app list failed to load; while it is still loading, its own
                // callback fills the spinner. The spinner is filled only when this package is
                // found among the apps.
                if (ContentsManager.getInstance().getApps() != null
                        && ContentsManager.getInstance().getCategory() != null) {
                } else {
                    // エラー
                    if (ContentsManager.getInstance().getLastErrorMap().containsKey(ContentsManager.KEY_REQUEST_APPS)) {
                        finish();
                    }
                    return;
                }
                // A null app, meaning this package is not among the fetched apps, leaves the
                // spinner and upload button disabled.
                SodaApp app = ContentsManager.getInstance().getAppByPackageName(getPackageName());
                if (app != null) {
                    Logger.d("initialize spinnerfrom app fetch");
                    initializeSpinner(app, ContentsManager.getInstance().getCategory());
                }
            } else {
                finish();
            }

        }

        @Override
        public void onCompleteLoadAppList(ParseException e) {
            // Same completeness check as the category callback. Whichever load finishes second
            // fills the spinner; a failed load of either list finishes.
            if (ContentsManager.getInstance().getApps() != null
                    && ContentsManager.getInstance().getCategory() != null) {
            } else {
                // エラー
                if (e != null || ContentsManager.getInstance().getLastErrorMap().containsKey(ContentsManager.KEY_REQUEST_CATEGORY)) {
                    finish();
                }
                return;
            }
            SodaApp app = ContentsManager.getInstance().getAppByPackageName(getPackageName());
            if (app != null) {
                Logger.d("initialize spinnerfrom category fetch");
                initializeSpinner(app, ContentsManager.getInstance().getCategory());
            }

        }
    }

    /**
     * Receives the upload result, and closes the loading dialog in each callback.
     */
    private class ServiceObserver extends UploadServiceObserver {

        public ServiceObserver(Activity activity) {
            super(activity);
        }

        @Override
        public void onCompleteUpload(ParseException e) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }

            if (e == null) {
                String msg = getString(R.string.funpicty_msg_success_post);
                mHelper.showToast(msg);

                Bundle b = null;
                // Clearing the cached newest and popular lists keeps lists without the new picture
                // from being reused until the fetch started below refills them.
                ContentsManager.getInstance().setNewestImages(null);
                ContentsManager.getInstance().setPopularImages(null);
                if (FunpictyConfig.CurrentAppId != null) {
                    b = new Bundle();
                    b.putString("load_app_id", FunpictyConfig.CurrentAppId);
                }

                // NEW画像更新
                startFetchService(b);

                Logger.d("Load new Picture data");

                // Moves on to the class from the next extra, defaulting to BrowserActivity, and
                // closes this screen.
                Intent intent = new Intent();
                if (mNextActivityName == null) {
                    mNextActivityName = BrowserActivity.class.getName();
                }
                intent.setClassName(getPackageName(), mNextActivityName);
                startActivity(intent);
                finish();
            } else {
                // On failure the screen stays with caption and category intact, so the user can
                // press upload again.
                String msg = getString(R.string.funpicty_msg_fail_post);
                mHelper.showToast(msg);
            }
        }

        @Override
        public void onUnknownError(int code) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            mHelper.showToast("Bug");
        }

    }
}
