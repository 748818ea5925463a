/*
 * Loads the app's remote content on an IntentService worker and stores it in the shared
 * ContentsManager. onHandleIntent reads flags from the intent extras to pick a request: my posts
 * only, or pictures filtered by app, by category or not at all, optionally followed by apps,
 * categories, likes and messages. Each request kind runs on its own thread and ends the same way.
 * On success it stores the result and reports a null error to ServiceHandler; on ParseException it
 * stores null, records the exception under its KEY_REQUEST_* key and reports the exception.
 * ServiceHandler then forwards the report to the registered observer.
 */
package jp.co.vellato.android.funpicty.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.parse.ParseException;

import java.util.List;

import jp.co.vellato.android.funpicty.FunpictyConfig;
import jp.co.vellato.android.funpicty.model.ContentsCategory;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.Like;
import jp.co.vellato.android.funpicty.model.MessageDetail;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.model.SodaApp;
import jp.co.vellato.android.utils.Logger;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class FecthBackgroundService extends IntentService {

    /**
     * Extras keys read by onHandleIntent: for picture_only and load_my_post only their presence
     * matters, while the app and category keys also carry an id string.
     */
    public static final String LOAD_KEY_PICTURE_ONLY = "picture_only";
    public static final String Load_APP_ID = "load_app_id";
    public static final String LOAD_CATEGORY_ID = "load_category_id";
    public static final String LOAD_MESSAGE_ONLY = "load_msg";
    public static final String LOAD_MYPOST_ONLY = "load_my_post";


    /**
     * Set by the no-argument constructor, which is the one the system uses to create the service.
     */
    private ContentsManager mManager;
    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public FecthBackgroundService(String name) {
        super(name);
    }

    public FecthBackgroundService() {
        super(FecthBackgroundService.class.getName());
        mManager = ContentsManager.getInstance();
    }


    /**
     * Fetches on a new thread only for a logged-in user. Otherwise it clears my posts and reports
     * success at once on the calling thread, so observers get a MyPost callback either way.
     */
    private void doFetchMyPosts(final ContentsManager manager ) {
        final FunpictyUser user = FunpictyUser.getCurrentUser();
        if(user != null && user.isLoginedUser()) {

            Thread loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<PictureImage> posts =  PictureImage.fetchMyPost(user);
                        manager.setMyPosts(posts);

                        ServiceHandler.completeFetchData(null, ServiceHandler.HandlerType.MyPost);
                    }catch(ParseException e) {
                        manager.setMyPosts(null);
                        manager.getLastErrorMap().put(ContentsManager.KEY_REQUEST_MY_POST , e);
                        ServiceHandler.completeFetchData(e, ServiceHandler.HandlerType.MyPost);
                    }

                }
            });

            loadThread.start();
        }else {
            manager.setMyPosts(null);
            ServiceHandler.completeFetchData(null, ServiceHandler.HandlerType.MyPost);
        }
    }

    private void doFetchMessage(final ContentsManager manager) {
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MessageDetail> messages = MessageDetail.fetchRecentMessages();
                    manager.setMessageDetails(messages);
                    Logger.d("Get message size is " + manager.getMessages().size());
                    ServiceHandler.completeFetchData(null, ServiceHandler.HandlerType.Messages);
                }catch(ParseException e) {
                    manager.setMessageDetails(null);
                    manager.getLastErrorMap().put(ContentsManager.KEY_REQUEST_MESSAGES , e);
                    ServiceHandler.completeFetchData(e, ServiceHandler.HandlerType.Messages);

                }
            }
        });

        loadThread.start();
    }


    /**
     * On failure this passes null to setCategory, which keeps any earlier categories while the
     * error is still recorded, so getFetchState may report LoadSuccess with a category error on
     * file.
     */
    private void doFetchCategory(final ContentsManager manager ) {
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ContentsCategory> categories = ContentsCategory.fetchAllCategory();
                    manager.setCategory(categories);
                    Logger.d("Get category size is " + manager.getCategory().size());
                    ServiceHandler.completeFetchData(null, ServiceHandler.HandlerType.Category);
                }catch(ParseException e) {
                    manager.setCategory(null);
                    manager.getLastErrorMap().put(ContentsManager.KEY_REQUEST_CATEGORY , e);
                    ServiceHandler.completeFetchData(e, ServiceHandler.HandlerType.Category);
                }

            }
        });

        loadThread.start();

    }
    /**
     * Stores the map returned by Like.getMyFavors, and a failure sets it to null, so getMyLikes is
     * null both before loading and after an error.
     */
    private void doFetchMyFavors(final ContentsManager manager ) {
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.setMyLikes(Like.getMyFavors(Like.MAX_FAVOR_COUNT));
                    Logger.d("Success load my favors, count:" + manager.getMyLikes().size());
                    ServiceHandler.completeFetchData(null, ServiceHandler.HandlerType.MyFavor);
                }catch(ParseException e) {
                    manager.setMyLikes(null);
                    manager.getLastErrorMap().put(ContentsManager.KEY_REQUEST_MY_FAVORS , e);
                    ServiceHandler.completeFetchData(e, ServiceHandler.HandlerType.MyFavor);
                }

            }
        });

        loadThread.start();
    }
    /**
     * As with categories, setApps(null) on failure keeps the previous app list, while the error is
     * still recorded.
     */
    private void doFetchApps(final ContentsManager manager ) {
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mManager.setApps(SodaApp.fetchFunpictyApps());
                    ServiceHandler.completeFetchData(null, ServiceHandler.HandlerType.Apps);
                }catch(ParseException ex) {
                    manager.getLastErrorMap().put(ContentsManager.KEY_REQUEST_APPS , ex);
                    mManager.setApps(null);
                    ServiceHandler.completeFetchData(ex, ServiceHandler.HandlerType.Apps);
                }

            }
        });

        loadThread.start();
    }
    /**
     * Runs on the IntentService worker thread, one intent at a time; the threads it starts run in
     * parallel with each other.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle bundle = intent.getExtras();
        Logger.d("Start fecth");
        // Cleared for every request, so only an intent carrying a non-null app id leaves one set;
        // the app branch below sets it again.
        FunpictyConfig.CurrentAppId = null;
        // The my-posts flag takes priority: when it is present no other fetch runs, whatever other
        // keys the bundle holds.
        if(bundle != null && bundle.containsKey(LOAD_MYPOST_ONLY)) {
            Logger.d("Call only fetch myposts");
            doFetchMyPosts(ContentsManager.getInstance());
        }else {
            final PictureImage.LoadOption opt = new PictureImage.LoadOption();
            // The app filter wins over the category filter if both keys are present, and all three
            // branches use a 14-day window and a limit of 30. A present key with a null value
            // loads unfiltered pictures.
            if( bundle != null && bundle.containsKey(Load_APP_ID)) {
                opt.daysAgo = 14;
                opt.limit = 30;
                if(bundle.getString(Load_APP_ID) != null) {
                    //load contents from internal funpicty apps.
                    String id = bundle.getString(Load_APP_ID);
                    // A SodaApp holding only the object id serves as the filter target.
                    SodaApp app = new SodaApp();
                    app.setObjectId(id);
                    FunpictyConfig.CurrentAppId = id;
                    opt.targetApp = app;
                }
            }else if(bundle != null && bundle.containsKey(LOAD_CATEGORY_ID)) {
                //load with category
                opt.daysAgo = 14;
                opt.limit = 30;
                if(bundle.getString(LOAD_CATEGORY_ID) != null) {
                    // Resolved from the categories already held in ContentsManager, so this needs
                    // an earlier full fetch; an unknown id leaves the category null.
                    ContentsCategory category = ContentsManager.getInstance().getCategoryById(bundle.getString(LOAD_CATEGORY_ID));
                    opt.category = category;
                }
            }
            else {

                opt.daysAgo = 14;
                opt.limit = 30;
            }

            // Both picture threads share the same opt, so newest and popular use the same filter.
            Thread newestThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // completeFetchData runs before the log line, so the observer is notified
                        // as soon as the list is stored.
                        mManager.setNewestImages(PictureImage.fetchPictureImages(opt));
                        ServiceHandler.completeFetchData(null, ServiceHandler.HandlerType.Newest);
                        Logger.d("Newest count:" + mManager.getNewestImages().size());
                    }catch(ParseException e ) {
                        Logger.e(e.getMessage(), e);
                        mManager.setNewestImages(null);
                        mManager.getLastErrorMap().put(ContentsManager.KEY_REQUEST_NEWEST ,e);
                        ServiceHandler.completeFetchData(e, ServiceHandler.HandlerType.Newest);

                    }
                }
            });

            newestThread.start();

            Thread popularThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mManager.setPopularImages(PictureImage.fetchPopularPictureImages(opt));
                        ServiceHandler.completeFetchData(null,ServiceHandler.HandlerType.Popular);

                    }catch(ParseException e) {
                        mManager.setPopularImages(null);
                        mManager.getLastErrorMap().put(ContentsManager.KEY_REQUEST_POPULAR ,e);
                        ServiceHandler.completeFetchData(e, ServiceHandler.HandlerType.Popular);

                    }
                }
            });
            popularThread.start();


            // Skipped when picture_only is present, so a filter change refreshes only the two
            // picture lists and keeps apps, categories, likes and messages as they are.
            if( bundle == null || !bundle.containsKey(LOAD_KEY_PICTURE_ONLY)) {
                // These four threads are not joined, so they may finish after onHandleIntent
                // returns and overlap the next request.
                doFetchApps(mManager);
                doFetchCategory(mManager);
                doFetchMyFavors(mManager);
                doFetchMessage(mManager);
                Logger.d("Fetch all object");
            }

            // Waits for both picture lists, so that the next request's lists (this service handles
            // one request at a time) always replace these and never the other way round.
            try {
                newestThread.join();
                popularThread.join();
            } catch (InterruptedException e) {
                Logger.e(e.getMessage(), e);
            }
        }

    }
}
