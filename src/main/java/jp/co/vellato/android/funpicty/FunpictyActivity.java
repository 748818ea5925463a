/*
 * Base activity that connects screens to the background fetch and upload services. Subclasses
 * return observers from the two getters. onResume registers those observers with ServiceHandler,
 * and onPause unregisters them, so only the resumed screen receives service callbacks. The class
 * also starts both services, enables Up navigation, and counts unread messages against the
 * "asread" preferences.
 */
package jp.co.vellato.android.funpicty;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import jp.co.vellato.android.funpicty.model.MessageDetail;
import jp.co.vellato.android.funpicty.service.ContentsManager;
import jp.co.vellato.android.funpicty.service.FecthBackgroundService;
import jp.co.vellato.android.funpicty.service.FetchServiceObserver;
import jp.co.vellato.android.funpicty.service.ServiceHandler;
import jp.co.vellato.android.funpicty.service.UploadBackgroundService;
import jp.co.vellato.android.funpicty.service.UploadServiceObserver;

public abstract class FunpictyActivity extends SherlockFragmentActivity {

    /**
     * Returned by getUnReadNotificationCount when ContentsManager has no message list.
     */
    protected static final int UNREAD_COUNT_ERROR = -1;

    /**
     * The default is no observer; subclasses override it to receive fetch-service events, and the
     * value is passed to ServiceHandler.regist unchanged.
     */
    protected FetchServiceObserver getServiceObserver() {
        return null;
    }

    protected UploadServiceObserver getUploadObserver() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceHandler.regist(getServiceObserver());
        ServiceHandler.regist(getUploadObserver());
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause keeps service callbacks from reaching a screen that
        // is no longer in the foreground.
        ServiceHandler.unregist();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
        }
    }

    protected void startFetchService(Bundle bundle) {
        Intent intent = new Intent(this, FecthBackgroundService.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Recorded errors are cleared before every start, so an old error is not reported for the
        // new fetch.
        ContentsManager.getInstance().clearAllLastError();
        startService(intent);
    }

    protected void startUploadService(Bundle bundle) {
        Intent intent = new Intent(this, UploadBackgroundService.class);
        // Without a bundle the upload starts fresh: errors are cleared and
        // FunpictyConfig.selectIndex is reset to 0. With a bundle, both are left as they are.
        if (bundle != null) {
            intent.putExtras(bundle);
        } else {
            ContentsManager.getInstance().clearAllLastError();
            FunpictyConfig.selectIndex = 0;
        }
        startService(intent);
    }

    /**
     * 現在の未読通知を取得する
     *
     * @return 未読の数なければ０ 有効な値が取得できなかった場合は-1
     */
    protected int getUnReadNotificationCount() {
        // Counts the messages whose object id is not a key in the "asread" preferences. Example:
        // with 5 messages and 2 of their ids stored, the result is 3.
        List<MessageDetail> messages = ContentsManager.getInstance().getMessages();
        if (messages != null) {
            int allMessageCount = messages.size();
            SharedPreferences pref = getSharedPreferences(
                    "asread",
                    MODE_PRIVATE);
            for (MessageDetail msg : messages) {
                if (pref.contains(msg.getObjectId())) {
                    allMessageCount--;
                }
            }
            if (allMessageCount < 0) {
                allMessageCount = 0;
            }
            return allMessageCount;
        } else {
            return UNREAD_COUNT_ERROR;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return true;
    }
}
