/*
 * Maps the Parse "Like" class, which links a user to a picture, and keeps the picture's likeCount
 * in step as likes are created or deleted. getMyFavors loads the current user's likes keyed by
 * picture object ID, so one map lookup tells whether a picture is liked. Posting and deleting need
 * a logged-in current user and throw IllegalStateException otherwise. The count change is a
 * separate background save of the picture, issued after the like's own save or delete.
 */
package jp.co.vellato.android.funpicty.model;

import com.parse.DeleteCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.vellato.android.utils.Logger;

@ParseClassName("Like")
public class Like extends ParseObject {
  public final static String CLASS_NAME = "Like";
  
  public final static int MAX_FAVOR_COUNT = 500;
  
  public static final String USER = "user";
  public static final String PICTURE_IMAGE = "pictureImage";

  public Like() {
    super();
  }

  /**
   * Does not check login; postLike does.
   */
  public Like(FunpictyUser user, PictureImage pi) {
    this();
    setUser(user.getParseUser());
    setPictureImage(pi);
  }

  public FunpictyUser getUser() {
    return new FunpictyUser((ParseUser) get(USER));
  }

  public void setUser(ParseUser user) {
    put(USER, user);
  }

  public PictureImage getPictureImage() {
    return (PictureImage) getParseObject(PICTURE_IMAGE);
  }

  public void setPictureImage(PictureImage p) {
    put(PICTURE_IMAGE, p);
  }

  /**
   * 現在の自分のいいねのリストを返す
   * 
   * @param limit
   * @return
   * @throws ParseException
   */
  public static Map<String, Like> getMyFavors(int limit) throws ParseException {
    // Returns an empty map, not null, when logged out. Likes without a picture are dropped, and
    // when two likes point at one picture the later one overwrites the earlier. For example, likes
    // on pictures "a" and "b" give the keys "a" and "b".
    FunpictyUser user = FunpictyUser.getCurrentUser();
    Map<String, Like> result;
    if (user == null || !user.isLoginedUser()) {
      Logger.d("User is not logined, return empty map");
      result = new HashMap<String, Like>();
    } else {
      result = new HashMap<String, Like>();
      ParseQuery<Like> query = new ParseQuery<Like>(Like.CLASS_NAME);
      query.whereEqualTo(USER, user.getParseUser());
      // Including the picture fills the object whose ID becomes the key.
      query.include(PICTURE_IMAGE);
      query.include(USER);
      query.setLimit(limit);
      List<Like> likes = query.find();
      for (Like like : likes) {
        PictureImage pi = like.getPictureImage();
        if (pi != null) {
          result.put(pi.getObjectId(), like);
        }
      }
    }
    return result;
  }

  public void postLike() throws ParseException {
    // The like is saved first, so a failed save throws before the count changes. Then likeCount is
    // incremented on the server and saved in the background.
    if (getPictureImage() == null || FunpictyUser.getCurrentUser() == null
        || !FunpictyUser.getCurrentUser().isLoginedUser()) {
      throw new IllegalStateException("Check User logined, ref picture image is added");
    }
    this.save();
    PictureImage pi = getPictureImage();
    pi.increment(PictureImage.LIKE_COUNT);
    pi.saveInBackground();
  }

  public void postLike(SaveCallback callback) {
    // The like and the count go out as two independent background saves, so the callback reports
    // only the like's own save.
    if (getPictureImage() == null || FunpictyUser.getCurrentUser() == null
        || !FunpictyUser.getCurrentUser().isLoginedUser()) {
      throw new IllegalStateException("Check User logined, ref picture image is added");
    }
    this.saveInBackground(callback);
    PictureImage pi = getPictureImage();
    pi.increment(PictureImage.LIKE_COUNT);
    pi.saveInBackground();
  }

  public void deleteLike() throws ParseException {
    // The delete runs first, and a failure throws with the count left unchanged. The decrement is
    // skipped when the picture reference is null.
    if (FunpictyUser.getCurrentUser() == null || !FunpictyUser.getCurrentUser().isLoginedUser()) {
      throw new IllegalStateException("Check User logined");
    }
    this.delete();
    // countをdecreament
    PictureImage pi = this.getPictureImage();
    if (pi != null) {
      pi.increment(PictureImage.LIKE_COUNT, -1);
      pi.saveInBackground();
    } else {
      Logger.d("References picture image is null may be deleted");
    }
  }

  public void deleteLike(DeleteCallback callback) {
    // The decrement is sent at once, without waiting for the delete callback.
    if (FunpictyUser.getCurrentUser() == null || !FunpictyUser.getCurrentUser().isLoginedUser()) {
      throw new IllegalStateException("Check User logined");
    }
    this.deleteInBackground(callback);
    // countをdecreament
    PictureImage pi = this.getPictureImage();
    if (pi != null) {
      pi.increment(PictureImage.LIKE_COUNT, -1);
      pi.saveInBackground();
    } else {
      Logger.d("References picture image is null may be deleted");
    }
  }

}
