/*
 * Maps the Parse "Message" class of notices, each with a title and body in Japanese and English
 * plus a link. The getters pick the Japanese text only when the default locale equals Japan, and
 * English otherwise. Both fetch methods ask for the 30 newest messages, network first with the
 * cache on failure, and outside debug mode only published ones.
 */
package jp.co.vellato.android.funpicty.model;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Locale;

import jp.co.vellato.android.funpicty.FunpictyConfig;

@ParseClassName(MessageDetail.MSG_CLASS)
public class MessageDetail extends ParseObject {
  static final String MSG_CLASS = "Message";
  static final String MSG_PUBLISH = "publish";
  static final String MSG_TITLE_JP = "title_jp";
  static final String MSG_TITLE_EN = "title_en";
  static final String MSG_DETAIL_JP = "msg_jp";
  static final String MSG_DETAIL_EN = "msg_en";
  static final String MSG_LINK = "link";

  /**
   * Page size for both fetch methods.
   */
  public static final int MESSAGE_COUNT = 30;

  public String getDetail() {
    // Locale.JAPAN is ja_JP, so a device set to "ja" with no country gets the English text.
    if (Locale.getDefault().equals(Locale.JAPAN)) {
      return getString(MSG_DETAIL_JP);
    } else {
      return getString(MSG_DETAIL_EN);
    }
  }
  
  public String getTitle() {
    if (Locale.getDefault().equals(Locale.JAPAN)) {
      return getString(MSG_TITLE_JP);
    } else {
      return getString(MSG_TITLE_EN);
    }
  }

  public String getLink() {
    return getString(MSG_LINK);
  }

  /**
   * Runs synchronously; NETWORK_ELSE_CACHE returns cached results when the network request fails.
   */
  public static List<MessageDetail> fetchRecentMessages() throws ParseException {
    ParseQuery<MessageDetail> query = new ParseQuery<MessageDetail>(MessageDetail.class);
    if(!FunpictyConfig.DEBUG_MODE) {
      query.whereEqualTo(MSG_PUBLISH, true);
    }
    query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
    query.orderByDescending("createdAt");
    query.setLimit(MESSAGE_COUNT);
    List<MessageDetail> result = query.find();
    return result;
  }

  /**
   * Same query, run in the background with the result delivered to callBack.
   */
  public static void fetchRecentMessages(FindCallback<MessageDetail> callBack) {
    ParseQuery<MessageDetail> query = new ParseQuery<MessageDetail>(MessageDetail.class);
    if(!FunpictyConfig.DEBUG_MODE) {
      query.whereEqualTo(MSG_PUBLISH, true);
    }
    query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
    query.orderByDescending("createdAt");
    query.setLimit(MESSAGE_COUNT);
    query.findInBackground(callBack);
  }
}
