/*
 * Maps the Parse "PictureImage" class, a posted image with full and thumbnail files, size, file
 * type, caption, author, category, source app and like and comment counters. The static fetchers
 * keep only posts that have an author and an image file. They load author, category and app with
 * each post, so getters such as getScreenName read the related user without further calls.
 * LoadOption narrows the newest and popular lists by age, app, category and size, and while
 * DISABLE_CATEGORY is true, posts without a category are returned as well.
 */
package jp.co.vellato.android.funpicty.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import jp.co.vellato.android.funpicty.FunpictyConfig;
import jp.co.vellato.android.utils.Logger;

@ParseClassName("PictureImage")
public class PictureImage extends ParseObject implements Serializable {
  private static final long serialVersionUID = 1L;

  private static final String IMAGE_FILE = "imageFile";
  private static final String THUMBNAIL_FILE = "thumbnailFile";
  private static final String WIDTH = "width";
  private static final String HEIGHT = "height";
  /**
   * Public so Like can change it by key.
   */
  public static final String LIKE_COUNT = "likeCount";
  public static final String COMMENT_COUNT = "commentCount";

  private static final String APPLICATION = "application";

  public static final String CAPTION = "caption";
  public static final String CATEGORY = "category";

  private static final String AUTHOR = "author";

  private static final String FILE_TYPE = "fileType";

  // カテゴリによる絞り込みをここで無効にできるようにする
  public static boolean DISABLE_CATEGORY = true;

  public int getLikeCount() {
    // Reads 0 when the field is unset.
    return getInt(LIKE_COUNT);
  }

  public void setLikeCount(int cnt) {
    put(LIKE_COUNT, cnt);
  }

  public int getCommentCount() {
    return getInt(COMMENT_COUNT);
  }

  public void setCommentCount(int cnt) {
    put(COMMENT_COUNT, cnt);
  }

  public String getImageUrl() {
    final ParseFile file = getParseFile(IMAGE_FILE);
    return (file == null) ? null : file.getUrl();
  }

  public String getThumbnailUrl() {
    final ParseFile file = getParseFile(THUMBNAIL_FILE);
    return (file == null) ? null : file.getUrl();
  }

  public void setApplication(SodaApp sodaApp) {
    put(APPLICATION, sodaApp);
  }

  public SodaApp getApplication() {
    return (SodaApp) getParseObject(APPLICATION);
  }

  public void setCategory(ContentsCategory c) {
    put(CATEGORY, c);
  }

  public ContentsCategory getCategory() {
    // Null when the field is absent or holds no object.
    if (has(CATEGORY) && getParseObject(CATEGORY) != null) {
      return (ContentsCategory) getParseObject(CATEGORY);
    } else {
      return null;
    }
  }

  public void setAuthor(ParseUser user) {
    put(AUTHOR, user);
  }

  public String getScreenName() {
    // Returns "" when the post has no author, but null when the author has no screen name.
    ParseUser user = getParseUser(AUTHOR);
    return user == null ? "" : user.getString(FunpictyUser.SCREEN_NAME);
  }

  public String getProfileImageUrl() {
    String profileImageUrl = null;
    ParseUser user = getParseUser(AUTHOR);
    if (user != null) {
      final ParseFile profileImageFile = user.getParseFile(FunpictyUser.PROFILE_IMAGE);
      if (profileImageFile != null) {
        profileImageUrl = profileImageFile.getUrl();
      }
    }
    return profileImageUrl;
  }

  public void setImageFile(ParseFile file) {
    put(IMAGE_FILE, file);
  }

  public void setThumbnailFile(ParseFile file) {
    put(THUMBNAIL_FILE, file);
  }

  public void setImageWidth (int width){
    put(WIDTH, width);
  }

  public int getImageWidth(){
    return getInt(WIDTH);
  }

  public void setImageHeight (int height){
    put(HEIGHT, height);
  }

  public int getImageHeight(){
    return getInt(HEIGHT);
  }

  public void setFileType(String fileType) {
    put(FILE_TYPE, fileType);
  }

  public String getFileType() {
    return getString(FILE_TYPE);
  }

  public void setCaption(String caption) {
    put(CAPTION, caption);
  }

  public String getCaption() {
    // Never null, because a missing caption reads as "".
    final String caption = getString(CAPTION);
    return caption == null ? "" : caption;
  }

  public FunpictyUser getAuthor() {
    // Wraps the author even when it is null, so the wrapper may hold no user.
    return new FunpictyUser(getParseUser(AUTHOR));
  }

  public static List<PictureImage> fetchPictureImages(LoadOption opt) throws ParseException {
    List<PictureImage> result;
    // A null option falls back to the plain list of 100 newest posts. Otherwise results are newest
    // first, limited to opt.limit, and each set filter is added. For example, daysAgo 7 keeps
    // posts created after the same clock time seven days ago, while daysAgo 0 or -1 adds no date
    // filter.
    if (opt == null) {
      result = fetchPictureImages();
    } else {
      ParseQuery<PictureImage> query = new ParseQuery<PictureImage>(PictureImage.class);
      query.orderByDescending("createdAt");
      query.whereExists(AUTHOR);
      query.include(AUTHOR);
      query.setLimit(opt.limit);
      query.whereExists(PictureImage.IMAGE_FILE);
      if (!DISABLE_CATEGORY) {
        query.whereExists(PictureImage.CATEGORY);
      }
      // The category is loaded even when it is not required, so getCategory works on posts that
      // have one.
      query.include(PictureImage.CATEGORY);
      if (opt.daysAgo > 0) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -opt.daysAgo);
        query.whereGreaterThan("createdAt", cal.getTime());
      }
      if (opt.targetApp != null) {
        query.whereEqualTo(PictureImage.APPLICATION, opt.targetApp);
      }
      if (opt.category != null) {
        query.whereEqualTo(PictureImage.CATEGORY, opt.category);
      }
      query.include(PictureImage.APPLICATION);
      result = query.find();
      if (FunpictyConfig.LOG_DEBUG) {
        Logger.d(result.toString());
      }
    }
    return result;
  }

  /**
   * Returns up to 100 newest posts that have an author and an image file.
   */
  public static List<PictureImage> fetchPictureImages() throws ParseException {
    ParseQuery<PictureImage> query = new ParseQuery<PictureImage>(PictureImage.class);
    query.orderByDescending("createdAt");
    query.whereExists(AUTHOR);
    query.include(AUTHOR);
    query.setLimit(100);
    if (!DISABLE_CATEGORY) {
      query.whereExists(PictureImage.CATEGORY);
    }
    query.whereExists(PictureImage.IMAGE_FILE);
    query.include(PictureImage.CATEGORY);
    query.include(PictureImage.APPLICATION);
    final List<PictureImage> result = query.find();
    if (FunpictyConfig.LOG_DEBUG) {
      Logger.d(result.toString());
    }
    return result;
  }

  /**
   * Sorts by likeCount, highest first, and breaks ties by newest. The other filters match
   * fetchPictureImages(LoadOption), and a null option falls back to the no-argument version.
   */
  public static List<PictureImage> fetchPopularPictureImages(LoadOption opt)
      throws ParseException {
    List<PictureImage> result;
    if (opt == null) {
      result = fetchPopularPictureImages();
    } else {
      final ParseQuery<PictureImage> query = new ParseQuery<PictureImage>(PictureImage.class);
      query.orderByDescending(PictureImage.LIKE_COUNT);
      // 作成日の降順
      query.addDescendingOrder("createdAt");

      query.whereExists(AUTHOR);
      query.include(AUTHOR);
      if (!DISABLE_CATEGORY) {
        query.whereExists(PictureImage.CATEGORY);
      }
      query.whereExists(PictureImage.IMAGE_FILE);
      query.include(PictureImage.CATEGORY);

      query.setLimit(opt.limit);
      if (opt.daysAgo > 0) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -opt.daysAgo);
        query.whereGreaterThan("createdAt", cal.getTime());
      }
      if (opt.targetApp != null) {
        query.whereEqualTo(PictureImage.APPLICATION, opt.targetApp);
      }
      if (opt.category != null) {
        query.whereEqualTo(PictureImage.CATEGORY, opt.category);
      }
      query.include(PictureImage.APPLICATION);

      result = query.find();

      if (FunpictyConfig.LOG_DEBUG) {
        Logger.d(result.toString());
      }
    }
    return result;
  }

  /**
   * いいねが多い順の画像を返す
   * 
   * @return
   * @throws ParseException
   */
  public static List<PictureImage> fetchPopularPictureImages() throws ParseException {
    // Unlike the option version, sets no limit and neither loads nor filters by category, so the
    // server's default limit applies and categories come back as unfetched pointers.
    final ParseQuery<PictureImage> query = new ParseQuery<PictureImage>(PictureImage.class);
    query.orderByDescending(PictureImage.LIKE_COUNT);
    // 作成日の降順
    query.addDescendingOrder("createdAt");

    query.whereExists(AUTHOR);
    query.include(AUTHOR);
    query.include(PictureImage.APPLICATION);

    query.whereExists(PictureImage.IMAGE_FILE);

    final List<PictureImage> result = query.find();

    if (FunpictyConfig.LOG_DEBUG) {
      Logger.d(result.toString());
    }

    return result;
  }

  /**
   * 指定したユーザの投稿のみ取得する
   * 
   * @param user
   * @return
   * @throws ParseException
   */
  public static List<PictureImage> fetchMyPost(FunpictyUser user) throws ParseException {
    // Returns null, not an empty list, when the user is not authenticated. Posts are newest first
    // with no limit, and neither the author nor the image-file filter applies.
    List<PictureImage> result = null;
    if (!user.isLoginedUser()) {
      Logger.d("User is not logined");
    } else {
      ParseQuery<PictureImage> query = new ParseQuery<PictureImage>(PictureImage.class);
      query.orderByDescending("createdAt");
      query.whereEqualTo(PictureImage.AUTHOR, user.getParseUser());
      query.include(PictureImage.CATEGORY);
      query.include(PictureImage.APPLICATION);
      result = query.find();
    }
    return result;
  }

  /**
   * Settings for the optioned fetchers. A daysAgo of 0 or less means no age limit, and a null app
   * or category means no filter on it; the default limit is 30.
   */
  public static class LoadOption {
    public int daysAgo = -1;
    public SodaApp targetApp;
    public ContentsCategory category;
    public int limit = 30;
  }

}
