/*
 * Wraps a ParseUser held in mUser and adds sign-up, login, logout and profile upload on top of the
 * Parse user API. The static helpers read the SDK's current user, so isLogined and getCurrentUser
 * reflect the last successful login or sign-up. Sign-up and profile save write the device's
 * country code into the "country" field before sending. Blocking variants throw ParseException,
 * and callback variants run in the background and report through the callback.
 */
package jp.co.vellato.android.funpicty.model;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import jp.co.vellato.android.funpicty.R;
import jp.co.vellato.android.utils.FileEx;
import jp.co.vellato.android.utils.Logger;

public class FunpictyUser {
  
  
  /**
   * Drawable shown for a user without a profile image.
   */
  public static int DEFAULT_PROFILE_ICON_ID = R.drawable.icon_user;

  /**
   * Returns null rather than a wrapper when the SDK holds no current user.
   */
  public static FunpictyUser getCurrentUser() {
    ParseUser pu = ParseUser.getCurrentUser();
    return (pu == null ? null : new FunpictyUser(pu));
  }
  
  /**
   * True only when a current user exists and that user is authenticated.
   */
  public static boolean isLogined() {
    ParseUser pu = ParseUser.getCurrentUser();
    boolean result = false;
    if (pu != null) {
      FunpictyUser user = new FunpictyUser(pu);
      if (user.isLoginedUser()) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Package-private so model classes can wrap a user taken from a relation, which may be null.
   */
  FunpictyUser(ParseUser u) {
    mUser = u;
  }
  
  /**
   * Builds an unsaved user, setting the email only when one is given; nothing is sent until
   * signUp.
   */
  public FunpictyUser(String userName, String password, String mailAddress) {
    ParseUser u = new ParseUser();
    u.setPassword(password);
    if( mailAddress != null) {
      u.setEmail(mailAddress);
    }
    u.setUsername(userName);
    String country = Locale.getDefault().getCountry();
    if (mUser != null) {
      mUser.put("country", country);
    }
    mUser = u;
  }
  
  /**
   * これはユーザだけ。
   * @throws ParseException
   */
  public void signUp() throws ParseException {
    // Sets "country" from the default locale, e.g. "JP", then registers the user synchronously,
    // which also makes them the SDK's current user.
    String country = Locale.getDefault().getCountry();
    if (mUser != null) {
      mUser.put("country", country);
    }
    mUser.signUp();
  }
  
  public void signUp(SignUpCallback callBack) {
    // Same steps as signUp, but registration runs in the background and the result goes to
    // callBack.
    String country = Locale.getDefault().getCountry();
    if (mUser != null) {
      mUser.put("country", country);
    }
    mUser.signUpInBackground(callBack);
  }
  
  /**
   * Static because Parse replaces its current user; read the result afterwards through
   * getCurrentUser.
   */
  public static void login(String loginId, String password) throws ParseException {
    ParseUser.logIn(loginId, password);
  }
  
  public static void login(String loginId, String password, LogInCallback callBack) {
    ParseUser.logInInBackground(loginId, password, callBack);
  }
  
  public String getScreenName() {
    // Null when no user is wrapped or no screen name is stored.
    if (mUser != null && mUser.has("screenName")) {
      return mUser.getString(SCREEN_NAME);
    } else {
      return null;
    }
  }

  public String getProfileImageUrl() {
    // URL of the stored profile file, or null when there is none.
    if (mUser != null && mUser.has(PROFILE_IMAGE)) {
      final ParseFile profileImageFile = mUser.getParseFile(PROFILE_IMAGE);
      return profileImageFile.getUrl();
    }
    return null;
  }

  public boolean isLoginedUser() {
    return (mUser != null && mUser.isAuthenticated());
  }

  public ParseUser getParseUser() {
    return mUser;
  }

  public boolean logout() {
    // Returns false without calling Parse when the wrapped user is not authenticated.
    if (isLoginedUser()) {
      ParseUser.logOut();
      return true;
    } else {
      return false;
    }
  }

  /**
   * プロファイルをアップロードする
   * @param profileData
   */
  public void uploadProfile(final Map<String, String> profileData, SaveCallback callBack) {
    // An empty map throws RuntimeException. A screen name is copied as given. A profile image
    // entry is a local file path whose bytes become a new ParseFile named after the file, and a
    // read failure is only logged while the rest still saves. The country is refreshed, then the
    // user is saved in the background.
    if (profileData.size() == 0) {
      throw new RuntimeException("Params is empty");
    }
    if (profileData.containsKey(SCREEN_NAME)) {
      mUser.put(SCREEN_NAME, profileData.get(SCREEN_NAME));
    }
    if (profileData.containsKey(PROFILE_IMAGE)) {
      try {
        final File profile = new File(profileData.get(PROFILE_IMAGE));
        final byte[] data = FileEx.readByteArray(profile);
        final ParseFile file = new ParseFile(profile.getName(), data);
        mUser.put(PROFILE_IMAGE, file);
      } catch (IOException e) {
        Logger.e(e.getMessage(), e);
      }
    }
    String country = Locale.getDefault().getCountry();
    if (mUser != null) {
      mUser.put("country", country);
    }
    mUser.saveInBackground(callBack);
  }

  /**
   * May be null when built through the package constructor.
   */
  private ParseUser mUser;

  public static final String SCREEN_NAME = "screenName";
  public static final String PROFILE_IMAGE = "profileImage";

  /**
   * Length limits that this class does not check itself.
   */
  public static final int USERNAME_MIN_LENGTH = 6;
  public static final int USERNAME_MAX_LENGTH = 16;

  public static final int PASSWORD_MIN_LENGTH = 6;
  public static final int PASSWORD_MAX_LENGTH = 32;
}
