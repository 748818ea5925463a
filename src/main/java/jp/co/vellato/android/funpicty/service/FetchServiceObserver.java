/*
 * Delivers fetch results to one activity on its UI thread. ServiceHandler calls the
 * package-private completeFetch methods from fetch worker threads. Each one wraps the matching
 * onCompleteLoad callback in a Runnable posted with runOnUiThread and passes the exception
 * through, with null meaning success. Subclasses must implement the abstract callbacks and may
 * override the two empty ones for messages and likes.
 */
package jp.co.vellato.android.funpicty.service;

import android.app.Activity;

import com.parse.ParseException;

public abstract class FetchServiceObserver {
    /**
     * When null, every result is dropped and no callback runs.
     */
    private Activity mActivity;

    public FetchServiceObserver(Activity _activity) {
        mActivity = _activity;
    }

    /**
     * Called from worker threads, so the callback is queued to run later on the UI thread; the
     * exception is a final parameter so the posted Runnable can still use it.
     */
    void completeFetchNewest(final ParseException ex) {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCompleteLoadNewest(ex);
                }
            });
        }
    }

    void completeFetchPopular(final ParseException ex) {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCompleteLoadPopular(ex);
                }
            });
        }
    }

    void completeFetchAppList(final ParseException ex) {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCompleteLoadAppList(ex);
                }
            });
        }
    }

    void completeFetchMyPost(final ParseException ex) {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCompleteLoadMyPost(ex);
                }
            });
        }
    }

    void completeFetchCategory(final ParseException ex) {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCompleteLoadCategory(ex);
                }
            });
        }
    }

    void completeFetchMyFavor(final ParseException e) {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCompleteLoadMyLikes(e);
                }
            });
        }
    }

    void complteFetchMessages(final ParseException e ) {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCompleteLoadMessages(e);
                }
            });
        }
    }


    public abstract void onCompleteLoadNewest(ParseException ex);

    public abstract void onCompleteLoadPopular(ParseException ex);

    public abstract void onCompleteLoadAppList(ParseException ex);

    public abstract void onCompleteLoadCategory(ParseException ex);

    /**
     * Empty by default, unlike the abstract callbacks, so only screens that show messages need to
     * override it.
     */
    protected void onCompleteLoadMessages(ParseException e) {

    }

    public abstract void onCompleteLoadMyPost(ParseException ex);

    /**
     * Also empty by default, so a subclass overrides it only when it needs the likes result.
     */
    protected void onCompleteLoadMyLikes(ParseException e) {

    }


}
