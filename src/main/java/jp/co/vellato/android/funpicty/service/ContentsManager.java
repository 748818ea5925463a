/*
 * Holds, in one shared instance, the lists that the background fetch service loads: newest and
 * popular pictures, the user's posts and likes, apps, categories and messages, plus the last
 * ParseException of each request kind. Fetch threads fill it through the setters, and screens read
 * it through the getters and the lookup-by-id methods after a completion callback. getFetchState
 * sums up the three lists a main screen needs (newest, popular and category), and the error map
 * says which requests failed. Setters keep the caller's list object as the stored value, and the
 * apps and category setters also prepend an "All" entry to it.
 */
package jp.co.vellato.android.funpicty.service;

import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.vellato.android.funpicty.model.ContentsCategory;
import jp.co.vellato.android.funpicty.model.Like;
import jp.co.vellato.android.funpicty.model.MessageDetail;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.model.SodaApp;

public class ContentsManager  {

    public enum FetchState {
        LoadSuccess, HasError , NotFinish
    }



    private static ContentsManager sManager;
    private List<PictureImage> mNewestImages = null;
    private List<PictureImage> mPopularImages = null;
    private List<PictureImage> mMyPosts = null;
    /**
     * Null until the likes request succeeds, and set back to null after a failed one.
     */
    private Map<String, Like> mMyFavor = null;
    private List<SodaApp> mApps = null;
    private List<ContentsCategory> mCategory = null;
    private List<MessageDetail> mMessages = null;



    private long mLastFetchTime = 0;
    /**
     * Maps a KEY_REQUEST_* constant to the last ParseException of that request; entries stay until
     * clearAllLastError, even after a later success.
     */
    private Map<String ,ParseException> mLastErrorMap = new HashMap<String, ParseException>();
    public static final String KEY_REQUEST_POPULAR = "key_popular_error";
    public static final String KEY_REQUEST_NEWEST = "key_newest_error";
    public static final String KEY_REQUEST_MY_FAVORS = "key_myfavors_error";
    public static final String KEY_REQUEST_MY_POST = "key_mypost_error";
    public static final String KEY_REQUEST_CATEGORY = "key_category_error";
    public static final String KEY_REQUEST_APPS = "key_apps_error";
    public static final String KEY_REQUEST_MESSAGES = "key_messages_error";

    private ContentsManager() {

    }

    /**
     * The three lists are checked before the errors, so an old recorded error no longer matters
     * once all three are set. Example: newest and category loaded, popular still null and
     * KEY_REQUEST_POPULAR recorded gives HasError; with no such key it gives NotFinish.
     */
    public FetchState getFetchState() {
        Map<String, ParseException> errorMap = mLastErrorMap;
        if(getPopularImages() != null
                && getNewestImages() != null && getCategory() != null ) {
            return FetchState.LoadSuccess;
        }else {
            if(errorMap.containsKey(KEY_REQUEST_POPULAR)
                    || errorMap.containsKey(KEY_REQUEST_NEWEST)
                    || errorMap.containsKey(KEY_REQUEST_CATEGORY)) {
                return FetchState.HasError;
            }


        }
        return FetchState.NotFinish;

    }
    public void clearErrorMapData() {

    }

    public Map<String, ParseException> getLastErrorMap() {
        return mLastErrorMap;
    }



    public void clearAllLastError() {
        mLastErrorMap.clear();
    }

    /**
     * Created on the first call and reused afterwards, so the service and the screens read and
     * write the same lists.
     */
    public static ContentsManager getInstance() {
        if(sManager == null) {
            sManager = new ContentsManager();
        }
        return sManager;
    }

    public Map<String, Like> getMyLikes() {
        return mMyFavor;
    }
    void setMyLikes(Map<String, Like> myLikes) {
        mMyFavor = myLikes;
    }

    public List<MessageDetail> getMessages() {
        return mMessages;
    }
    void setMessageDetails(List<MessageDetail> messages) {
        mMessages = messages;
    }



    public List<PictureImage> getMyPosts() {
        return mMyPosts;
    }

    public void setMyPosts(List<PictureImage> myPosts) {
        mMyPosts = myPosts;
    }


    public List<ContentsCategory> getCategory() {
        return mCategory;
    }

    /**
     * Linear search by object id that skips entries with a null id; it iterates mCategory
     * directly, so a category list must have been stored first. Returns null when nothing matches.
     */
    public ContentsCategory getCategoryById(String objectId) {
        ContentsCategory ret = null;
        for(ContentsCategory c : mCategory) {
            String id = c.getObjectId();
            if(id != null && id.equals(objectId)) {
                ret = c;
                break;
            }
        }
        return ret;
    }

    /**
     * Inserts the All entry at index 0 of the given list itself, so that list must accept add; a
     * null argument keeps the earlier list, so a failed reload leaves the old categories in place.
     */
    public void setCategory(List<ContentsCategory> category) {
        if(category != null) {
            ContentsCategory all = new ContentsCategory("All" , true);
            category.add(0, all);
            mCategory = category;
        }

    }

    public List<PictureImage> getNewestImages() {
        return mNewestImages;
    }
    public void setNewestImages(List<PictureImage> newestImages) {
        mNewestImages = resizeList(newestImages, 0);
    }

    /**
     * A list of exactly 30 is copied into a new list holding items start to start+29, and any
     * other size is returned as the same object. Example: with start 0, a 30-item result becomes a
     * fresh 30-item copy, while a 12-item result is stored unchanged. The service's fetch limit is
     * also 30.
     */
    private List<PictureImage> resizeList(List<PictureImage> list, int start) {
        List<PictureImage> ret = null;
        if(list != null) {
            if(list.size() == 30) {
                ret = new ArrayList<PictureImage>(30);
                for(int i = start ; i < start + 30 ; i++) {
                    ret.add(list.get(i));
                }
            }else {
                ret = list;
            }
        }
        return ret;
    }

    public List<SodaApp> getApps() {
        return mApps;
    }
    public SodaApp getAppByPackageName(String appPackageName) {
        if(mApps != null) {
            for(SodaApp appItem : mApps) {
                String pn = appItem.getPackageName();
                if(pn != null && pn.equals(appPackageName)) {
                    return appItem;
                }
            }
        }
        return null;
    }
    /**
     * Same pattern as setCategory: All is prepended in place, and null keeps the previous app
     * list.
     */
    public void setApps(List<SodaApp> apps) {
        if(apps != null) {
            SodaApp allApp = new SodaApp("All" , true);
            apps.add(0, allApp);
            mApps = apps;
        }

    }
    public long getLastFetchTime() {
        return mLastFetchTime;
    }

    public List<PictureImage> getPopularImages() {
        return mPopularImages;
    }
    public void setPopularImages(List<PictureImage> popularImages) {
        mPopularImages = resizeList(popularImages, 0);
    }
    public void setLastFetchTime(long lastFetchTime) {
        mLastFetchTime = lastFetchTime;
    }

    /**
     * Unlike getAppByPackageName, this iterates mApps without a null check, so apps must have been
     * loaded first.
     */
    public SodaApp getSodaAppById(String objectId) {
        SodaApp rapp = null;
        for(SodaApp app : mApps) {
            if(app.getObjectId() != null && app.getObjectId().equals(objectId)) {
                rapp = app;
                break;
            }
        }
        return rapp;
    }

    public PictureImage getNewestPictureImageById(String objectId) {
        PictureImage rImage = null;
        // Null while the newest images are not loaded; throws NullPointerException when an image
        // has a null object id.
        if(mNewestImages != null) {
            for(PictureImage image : mNewestImages) {
               if(image.getObjectId().equals(objectId)) {
                   rImage = image;
                   break;
               }
            }
        }
        return rImage;
    }

    /**
     * Same lookup as getNewestPictureImageById, run over the popular list and returning on the
     * first match.
     */
    public PictureImage getPopularPictureImageById(String objectId) {
        if(mPopularImages != null) {
            for(PictureImage image : mPopularImages) {
                if(image.getObjectId().equals(objectId)) {
                    return image;
                }
            }
        }

        return null;
    }
}
