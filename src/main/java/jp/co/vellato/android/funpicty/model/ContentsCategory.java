/*
 * Maps the Parse "Category" class and exposes its name and publish flag. fetchAllCategory returns
 * only rows whose publish field is true. The isAll flag lives only in memory and is set only by
 * the two-argument constructor.
 */
package jp.co.vellato.android.funpicty.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

@ParseClassName("Category")
public class ContentsCategory extends ParseObject {
  public static final String CATEGORY_NAME = "name";
  public static final String PUBLISH = "publish";

  /**
   * Not stored on the server, so fetched categories report false.
   */
  private boolean isAll;

  public boolean isAll() {
    return isAll;
  }

  public ContentsCategory() {

  }

  public ContentsCategory(String categoryName, boolean isAll) {
    this();
    put(CATEGORY_NAME, categoryName);
    this.isAll = isAll;
  }
  
  public String getCategoryName() {
    return getString(CATEGORY_NAME);
  }
  
  public boolean isPublich() {
    return getBoolean(PUBLISH);
  }

  /**
   * Runs synchronously and sets no order or limit, so the server's defaults apply.
   */
  public static List<ContentsCategory> fetchAllCategory() throws ParseException {
    ParseQuery<ContentsCategory> query = new ParseQuery<ContentsCategory>("Category");
    query.whereEqualTo(PUBLISH, true);
    List<ContentsCategory> result = query.find();
    return result;
  }

}
