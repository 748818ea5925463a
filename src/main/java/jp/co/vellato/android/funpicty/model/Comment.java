/*
 * Wraps the Parse "Comment" class, where each comment links a user under "user" and a picture
 * under "pictureImage", and keeps its text under "detail". The static queries return the newest
 * comments on one picture. They skip comments whose user field is absent and load the user record
 * with each comment, so getAuthor can wrap it without another fetch.
 */
package jp.co.vellato.android.funpicty.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("Comment")
public class Comment extends ParseObject {
  public final static String CLASS_NAME = "Comment";

  public static final String AUTHOR = "user";
  public static final String PICTURE_IMAGE = "pictureImage";
  public static final String DETAIL = "detail";
  
  /**
   * Page size used by the one-argument fetchComment.
   */
  public static final int DEFAULT_COMMENT_COUNT = 30;
  
  public FunpictyUser getAuthor() {
    return new FunpictyUser((ParseUser) get(AUTHOR));
  }

  public void setAuthor(ParseUser user) {
    put(AUTHOR, user);
  }

  public PictureImage getPictureImage() {
    return (PictureImage) getParseObject(PICTURE_IMAGE);
  }

  public void setPictureImage(PictureImage pi) {
    put(PICTURE_IMAGE, pi);
  }

  public void setDetail(String detail) {
    put(DETAIL, detail);
  }

  public String getDetail() {
    return getString(DETAIL);
  }

  /**
   * Builds a query sorted newest first. A limit of -1 becomes 100, and any other value, including
   * 0, goes to setLimit unchanged. find runs synchronously and throws ParseException on failure.
   */
  public static List<Comment> fetchComment(int limit, PictureImage image) throws ParseException {
    List<Comment> result = new ArrayList<Comment>();
    ParseQuery<Comment> query = new ParseQuery<Comment>(Comment.CLASS_NAME);
    // -1 means the maximum of 100 comments
    int count = ((limit == -1) ? 100 : limit);
    query.orderByDescending("createdAt");
    query.whereExists(Comment.AUTHOR);
    query.whereEqualTo(Comment.PICTURE_IMAGE, image);
    // Including the user record makes each comment's author fields readable at once.
    query.include(Comment.AUTHOR);
    query.setLimit(count);
    return query.find();

  }

  public static List<Comment> fetchComment(PictureImage image) throws ParseException {
    return fetchComment(DEFAULT_COMMENT_COUNT, image);
  }

}
