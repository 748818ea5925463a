/*
 * Runs process-wide setup once when the application starts. A subclass supplies
 * initializeFunpictyConfig, which runs first because every later step reads FunpictyConfig:
 * logging, the category switch, the Parse keys, the Twitter and Facebook keys, and the cache size.
 * Parse model subclasses are registered before Parse is initialized. Then the Volley request queue
 * and image cache are built, and activities share them through the static fields. Finally, the
 * stored app version is compared with the installed one.
 */
package jp.co.vellato.android.funpicty;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;

import java.util.List;

import jp.co.vellato.android.funpicty.model.Comment;
import jp.co.vellato.android.funpicty.model.ContentsCategory;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.Like;
import jp.co.vellato.android.funpicty.model.MessageDetail;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.model.SodaApp;
import jp.co.vellato.android.funpicty.uniils.VolleyCache;
import jp.co.vellato.android.utils.Logger;

public abstract class FunpictyApp extends Application {

    /**
     * Shared Volley queue and bitmap cache; activities read them directly, so they are valid only
     * after onCreate has run.
     */
    public static RequestQueue sRequestQueue;
    public static VolleyCache imageCache;
    public static List<PictureImage> newestPictureImages;

    public abstract void initializeFunpictyConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        //初期設定
        initializeFunpictyConfig();

        if (FunpictyConfig.LOG_DEBUG) {
            Logger.logDebug = true;
            Logger.tag = FunpictyConfig.TAG;
        }
        Logger.d("Call Funpicty Config initialize");

        // Any menu type other than MENU_TYPE_CATEGORY switches category features off for
        // PictureImage across the whole app.
        if (FunpictyConfig.SLID_MENU_TYPE != FunpictyConfig.MENU_TYPE_CATEGORY) {
            PictureImage.DISABLE_CATEGORY = true;
            Logger.d("Disable Categpry futures");
        }

        //Parse
        ParseObject.registerSubclass(SodaApp.class);
        ParseObject.registerSubclass(PictureImage.class);
        ParseObject.registerSubclass(Like.class);
        ParseObject.registerSubclass(MessageDetail.class);
        ParseObject.registerSubclass(ContentsCategory.class);
        ParseObject.registerSubclass(Comment.class);
        // Chooses the Parse keys by ENABLE_TEST_SERVER; the subclass registrations above come
        // before this call, so queries return those model types.
        if (FunpictyConfig.ENABLE_TEST_SERVER) {
            Parse.initialize(getApplicationContext(), "YOUR_TEST_PARSE_APPLICATION_ID",
                    "YOUR_TEST_PARSE_CLIENT_KEY");
            Logger.d("Set test server");
        } else {
            Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
                    "YOUR_PARSE_CLIENT_KEY");
            Logger.d("Set release server");
        }

        //Twitter セットアップ
        if (FunpictyConfig.TWITTER_TOKEN != null && FunpictyConfig.TWITTER_SECRET != null) {
            ParseTwitterUtils.initialize(FunpictyConfig.TWITTER_TOKEN,
                    FunpictyConfig.TWITTER_SECRET);
        }
        //Facebook セットアップ
        if (FunpictyConfig.FACEBOOK_KEY != null) {
            ParseFacebookUtils.initialize(FunpictyConfig.FACEBOOK_KEY);
        }

        Context context = getBaseContext();
        // The cache size is read from FunpictyConfig, which initializeFunpictyConfig has already
        // set up.
        FunpictyApp.imageCache = new VolleyCache(
                FunpictyConfig.getCacheMemorySize(context));
        FunpictyApp.sRequestQueue = Volley.newRequestQueue(context);

        //Setting取得
        FunpictyConfig.Setting setting = FunpictyConfig.Setting
                .getInstance(getApplicationContext());
        String currentAppVersion = setting.getCurrentAppVersion();
        // With no stored version, a user who is already logged in is marked as having completed
        // signup; without such a user, startup setup ends here.
        if (currentAppVersion.equals(FunpictyConfig.Setting.UNDEFINED_VERSION)) {
            //uninitialized
            if (FunpictyUser.getCurrentUser() == null || !FunpictyUser.isLogined()) {
                return;
            }
            setting.setSignupComplete(true);
        } else {
            try {
                PackageManager packageManager = getPackageManager();
                PackageInfo packageInfo = packageManager
                        .getPackageInfo(
                                getPackageName(),
                                PackageManager.GET_ACTIVITIES);
                // The installed versionCode is turned into a string, so it can be compared with
                // the stored version string.
                String version = packageInfo.versionCode + "";
                if (!currentAppVersion.equals(version)) {
                    //バージョンが上がっているので、その処理
                    /**
                     * TODO:バージョンアップによる他の処理があるなら、ここに記載。
                     * 現在は想定されてないので、なし
                     */

                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
