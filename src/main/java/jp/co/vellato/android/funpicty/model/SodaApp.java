/*
 * Maps the Parse "SodaApp" class, an app that pictures link to, with names in two languages, a
 * package name, an icon file, a category and a published flag. fetchFunpictyApps returns published
 * apps with their categories loaded, network first and falling back to the cache.
 */
package jp.co.vellato.android.funpicty.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Locale;

@ParseClassName("SodaApp")
public class SodaApp extends ParseObject {
  public static final String APP_NAME_JA = "appName_ja";
  public static final String APP_NAME_EN = "appName_en";
  public static final String CATEGORY = "category";
  public static final String THUMBNAIL = "thumbnail";
  public static final String PUBLISHED = "published";
  public static final String PACKAGE_NAME = "packageName";

  /**
   * Held only in memory, so fetched apps report false.
   */
  private boolean isAll = false;

  public SodaApp() {

  }

  public ContentsCategory getCategory() {
    return (ContentsCategory) getParseObject(CATEGORY);
  }

  public boolean isAll() {
    return isAll;
  }

  /**
   * Builds an unsaved local entry with the same name in both languages, so getAppName returns it
   * in any locale.
   */
  public SodaApp(String appName, boolean isAll) {
    this();
    this.isAll = isAll;
    put(APP_NAME_EN, appName);
    put(APP_NAME_JA, appName);
  }

  public String getPackageName() {
    return getString(PACKAGE_NAME);
  }

  public String getIconUrl() {
    // Null when the thumbnail field is absent or empty.
    String ret = null;
    if (has(THUMBNAIL)) {
      final ParseFile f = getParseFile(THUMBNAIL);
      if (f != null) {
        ret = f.getUrl();
      }
    }
    return ret;
  }

  public String getAppName() {
    // Japanese name only when the default locale is exactly ja_JP.
    if (Locale.getDefault().equals(Locale.JAPAN)) {
      return getString(APP_NAME_JA);
    } else {
      return getString(APP_NAME_EN);
    }
  }

  public boolean isPublished() {
    return getBoolean(PUBLISHED);
  }

  public static List<SodaApp> fetchFunpictyApps() throws ParseException {
    // Runs synchronously; no order or limit is set.
    ParseQuery<SodaApp> query = new ParseQuery<SodaApp>(SodaApp.class);
    query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
    query.include(SodaApp.CATEGORY);
    query.whereEqualTo(SodaApp.PUBLISHED, true);
    List<SodaApp> result = query.find();
    return result;
  }
}
