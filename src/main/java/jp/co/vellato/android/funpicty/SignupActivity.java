/*
 * Signs the user up or logs them in, either with a user name and password through LoginDialog or
 * with Facebook or Twitter through Parse. The dialog reports back through onClickLoginButton,
 * which sends DIALOG_SIGNUP to doRegist and any other type to doLogin; every social button, on the
 * screen or in the dialog, goes through doOAUthLogin. A newly created account gets a default
 * profile from doInitializeUserInfo, its signup-complete setting is set to false, and it moves on
 * to ProfileEditActivity, while an existing account just closes this screen. onActivityResult
 * hands results to ParseFacebookUtils.finishAuthentication so the Facebook login can finish.
 */
package jp.co.vellato.android.funpicty;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.vellato.android.funpicty.FunpictyConfig.Setting;
import jp.co.vellato.android.funpicty.dialog.LoadingDialog;
import jp.co.vellato.android.funpicty.dialog.LoginDialog;
import jp.co.vellato.android.funpicty.dialog.LoginDialog.LoginDialogClickListener;
import jp.co.vellato.android.funpicty.fragment.PictureImageListFragmentBase.OnPictureImageItemClickListener;
import jp.co.vellato.android.funpicty.fragment.PictureImageListFragmentBase.SelectItemType;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.utils.FileEx;
import jp.co.vellato.android.utils.Logger;
import jp.co.vellato.android.utils.UIHelper;

public class SignupActivity extends SherlockFragmentActivity implements
		OnPictureImageItemClickListener, LoginDialogClickListener {

	private UIHelper mHelper;

	private LoadingDialog mLoadingDialog;
	/**
	 * These ids only choose the provider in doOAUthLogin's switch.
	 */
	final int TWITTER_LOGIN = 0x111;
	final int FACEBOOK_LOGIN = 0x112;
	private boolean isBackToPreviousActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		String title = "Signup";
		actionbar.setTitle(title);
		mHelper = new UIHelper(this);

		Intent intent = getIntent();
		
		setContentView(R.layout.funpicty_activity_signup);

		findViewById(R.id.signup_signupButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LoginDialog dialog = new LoginDialog();
						FragmentManager fm = getSupportFragmentManager();
						Bundle bundle = new Bundle();
						// The "type" argument tells the dialog which mode to show; it comes back
						// in onClickLoginButton to choose between sign-up and login.
						bundle.putString("title", "新規登録");
						bundle.putInt("type", LoginDialog.DIALOG_SIGNUP);
						dialog.setArguments(bundle);
						dialog.show(fm, "login");
					}
				});

		findViewById(R.id.signup_loginText).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LoginDialog dialog = new LoginDialog();
						FragmentManager fm = getSupportFragmentManager();
						Bundle bundle = new Bundle();
						bundle.putString("title", "ログイン");
						bundle.putInt("type", LoginDialog.DIALOG_SIGNIN);
						dialog.setArguments(bundle);
						dialog.show(fm, "login");
					}
				});

		findViewById(R.id.signup_signupFacebookButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doOAUthLogin(FACEBOOK_LOGIN);
					}
				});

		findViewById(R.id.signup_signupTwitterButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doOAUthLogin(TWITTER_LOGIN);
					}
				});

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void doOAUthLogin(int loginId) {
		LogInCallback callback = new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				// Only doLogin and doRegist create a loading dialog, so here one is dismissed only
				// if it is left from one of those.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismissAllowingStateLoss();
				}
				if (e != null) {
					String msg = getString(R.string.funpicty_msg_error_fail_login);
					mHelper.showToast(msg);
					Logger.d(e.getMessage(), e);
				} else if (user != null) {
					// For a new account without initial profile data, the user is logged out again
					// and stays on this screen.
					if (user.isNew()) {
						if (doInitializeUserInfo()) {
							Setting setting = FunpictyConfig.Setting
									.getInstance(getApplicationContext());
							setting.setSignupComplete(false);
							transitForSuccessLogin();
							Logger.d("Success signup");
							finish();
						} else {
							mHelper.showToast("Failed to create initial data!",
									Toast.LENGTH_LONG);
							ParseUser.logOut();
						}
					} else {
						// An existing account needs no setup, so the screen just closes.
						finish();
					}
				}
			}
		};

		// An unknown id starts no login, so the callback never runs.
		switch (loginId) {
		case TWITTER_LOGIN:
			ParseTwitterUtils.logIn(this, callback);
			break;
		case FACEBOOK_LOGIN:
			ParseFacebookUtils.logIn(this, callback);

			break;
		default:
			break;
		}
	}

	/**
	 * Returns true once the profile upload has started, not when it is done; a failed upload is
	 * only logged. It returns false when no user is logged in, when the bundled image cannot be
	 * decoded or when writing the JPEG throws. The image is written at quality 100 to
	 * initial_image.jpeg in the cache directory, and that path is sent with the screen name "No
	 * Name".
	 */
	private boolean doInitializeUserInfo() {
		boolean result = false;
		try {
			FunpictyUser user = FunpictyUser.getCurrentUser();
			if (user != null && user.isLoginedUser()) {
				Bitmap originalbitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.profile_image);
				if (originalbitmap != null) {
					String path = getCacheDir() + File.separator
							+ "initial_image.jpeg";
					FileEx.writeBitmapAsJpeg(originalbitmap, path, 100);
					Map<String, String> map = new HashMap<String, String>();
					map.put("profileImage", path);
					map.put("screenName", "No Name");
					user.uploadProfile(map, new SaveCallback() {

						@Override
						public void done(ParseException e) {
							if (e != null) {
								Logger.e(e.getMessage(), e);
							}
						}
					});
					result = true;
				}
			}
		} catch (IOException e) {
			Logger.e(e.getMessage(), e);
		}
		return result;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on, and the Facebook helper picks out the one that belongs to its
		// login.
		ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id, SelectItemType type) {
	}

	@Override
	public void onClickTwitterButton(View v, int type) {
		doOAUthLogin(TWITTER_LOGIN);
	}

	@Override
	public void onClickFacebookButton(View v, int type) {
		doOAUthLogin(FACEBOOK_LOGIN);
	}

	private void doLogin(final String userName, final String password) {
		mLoadingDialog = LoadingDialog.newInstance();
		mLoadingDialog.show(getSupportFragmentManager(), "Please wait...");

		LogInCallback callback = new LogInCallback() {

			@Override
			public void done(ParseUser user, ParseException e) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismissAllowingStateLoss();
				}
				// Success requires both no exception and a user; anything else shows the generic
				// login failure.
				if (e == null && user != null) {
					finish();
					Logger.d("Success logined by user name");
				} else {
					// The callback can be called with a null exception and a null user, and that
					// case reaches here too.
					Logger.d(e != null ? e.getMessage() : "No user", e);
					String msg = getString(R.string.funpicty_msg_error_fail_login);
					mHelper.showToast(msg);
				}
			}
		};

		FunpictyUser.login(userName, password, callback);
	}

	private void doRegist(final String userName, final String password) {
		mLoadingDialog = LoadingDialog.newInstance();
		mLoadingDialog.show(getSupportFragmentManager(), "Please wait...");

		SignUpCallback callback = new SignUpCallback() {

			@Override
			public void done(ParseException e) {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismissAllowingStateLoss();
				}
				// On success the screen moves to profile editing whatever doInitializeUserInfo
				// returns. The setting below is still written after that, because finish does not
				// stop this method.
				if (e == null) {
					doInitializeUserInfo();
					transitForSuccessLogin();

					Setting setting = FunpictyConfig.Setting
							.getInstance(getApplicationContext());
					setting.setSignupComplete(false);
					Logger.d("Success signup");
				} else {
					int code = e.getCode();
					Logger.d("error code:" + code);
					String msg;
					// A taken user name is shown as a duplicate user id; every other code gets the
					// generic registration failure.
					if (code == ParseException.USERNAME_TAKEN) {
						msg = getString(R.string.funpicty_msg_error_duplicate_userid);
						mHelper.showToast(msg);
					} else {
						msg = getString(R.string.funpicty_msg_error_fail_regist);
						mHelper.showToast(msg);
					}
				}
			}
		};

		FunpictyUser user = new FunpictyUser(userName, password, null);
		user.signUp(callback);
	}

	@Override
	public void onClickLoginButton(Dialog dialog, int type,
			String validatedUserName, String validatedPassword) {
		// The input dialog closes before the request starts, and doLogin or doRegist then shows
		// the loading dialog.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (type == LoginDialog.DIALOG_SIGNUP) {
			doRegist(validatedUserName, validatedPassword);
		} else {
			doLogin(validatedUserName, validatedPassword);
		}
	}

	@Override
	public void onClickCancelButton(Dialog dialog, int type) {
	}

	/**
	 * Closing this activity means that going back from profile editing does not return to the
	 * sign-up screen.
	 */
	private void transitForSuccessLogin() {
		Intent nextIntent = new Intent(this, ProfileEditActivity.class);
		startActivity(nextIntent);
		finish();
	}

}
