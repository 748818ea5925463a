package jp.co.vellato.android.funpicty.service;

import android.app.Activity;

import com.parse.ParseException;

/**
 * Base for screens that want upload results; completeUpload is called from the service's thread
 * and forwards the result to the UI thread.
 */
public abstract class UploadServiceObserver {
    private Activity mActivity;

    public UploadServiceObserver(Activity activity) {
        mActivity = activity;
    }

    void completeUpload(final ParseException e, final int requestType) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (requestType == UploadBackgroundService.REQUEST_UPLOAD_IMAGE) {
                        onCompleteUpload(e);
                    } else {
                        onUnknownError(requestType);
                    }
                }
            });
        }
    }

    public abstract void onCompleteUpload(ParseException e);

    public abstract void onUnknownError(int code);
}
