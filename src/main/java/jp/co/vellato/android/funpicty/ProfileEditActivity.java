/*
 * Lets the logged-in user change the screen name and profile image, then uploads the changes.
 * Pending edits collect in mEditResult, keyed "screenName" for a new name and "profileImage" for
 * the path of a cropped file, and the save button is enabled once either is recorded. An image is
 * chosen through a gallery pick followed by a crop request, both returned through
 * onActivityResult. The current image is downloaded in an AsyncTask and shown unless a cropped
 * image was already chosen. Saving passes the map to FunpictyUser.uploadProfile and closes the
 * screen on success.
 */
package jp.co.vellato.android.funpicty;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.utils.HttpClientEx;
import jp.co.vellato.android.utils.Logger;
import jp.co.vellato.android.utils.UIHelper;

public class ProfileEditActivity extends FunpictyActivity implements View.OnClickListener {

	private static final int REQUEST_CROP_IMAGE = 0x1003;
	private static final int REQUEST_GALLERY = 0x1001;
	private ImageView mProfileImage;
	private Map<String, String> mEditResult = new HashMap<String, String>();
	private Button mSelectImageButton;
	private Button mCancelButton;
	private Button mSaveButton;
	private EditText mEditUserName;
	private ImageLoader mLoader;
	private RequestQueue mRequest;
	/**
	 * Tag passed to cancelAll when a cropped image is chosen.
	 */
	private static final Object TAG_REQUEST_QUEUE = new Object();
	private UIHelper mHelper;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new UIHelper(this);
		mEditResult.clear();

		FunpictyUser user = FunpictyUser.getCurrentUser();

		// The screen needs a current user; opening it without one throws.
		if (user == null) {
			throw new RuntimeException("Illegal transit");
		}

		user = FunpictyUser.getCurrentUser();

		setContentView(R.layout.funpicty_activity_editprofile);
		mRequest = FunpictyApp.sRequestQueue;
		mLoader = new ImageLoader(mRequest, FunpictyApp.imageCache);
		mProfileImage = (ImageView) findViewById(R.id.editProfile_profileImage);
		mProfileImage.setImageResource(R.drawable.icon_profile);
		loadMyPicture(user, mProfileImage);
	
		mCancelButton = (Button) findViewById(R.id.editProfile_Cancelbutton);
		mCancelButton.setOnClickListener(this);
		
		mSaveButton = (Button) findViewById(R.id.editProfile_Savebutton);
		mSaveButton.setOnClickListener(this);
		mSaveButton.setEnabled(false);
		findViewById(R.id.edit_profileImageLayout).setOnClickListener(this);
		
		
		mEditUserName = (EditText) findViewById(R.id.editProfile_editName);
		mEditUserName.setText(user.getScreenName());
		mEditUserName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				// Clears any earlier error before each edit, so it reappears only if the new text
				// is still empty.
				mEditUserName.setError(null);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				FunpictyUser user = FunpictyUser.getCurrentUser();

				String inputStr = s.toString();
				// Only a non-empty name that differs from the stored one stays pending.
				mEditResult.remove("screenName");
				if(TextUtils.isEmpty(inputStr)) {
					String msg = getString(R.string.funpicty_msg_error_name_length);
					mEditUserName.setError(msg);
				} else {	

					if(!inputStr.equals(user.getScreenName())) {
						mEditResult.put("screenName", inputStr);
						mSaveButton.setEnabled(true);
					}
				}				
			}
		});
		
		mEditUserName.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Handles delete pressed while the field is already empty, which makes no text
				// change and so no afterTextChanged call; returning false lets the EditText still
				// process the key.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					
					if(mEditUserName.getEditableText().toString().length() == 0 )
					{
						String msg = getString(R.string.funpicty_msg_error_name_length);
						mEditUserName.setError(msg);
					}
					
				}
				return false;
			}
		});
		
	}	
	
	private void loadMyPicture(FunpictyUser user,final ImageView imageView) {
		
		final String url = user.getProfileImageUrl();
		
		if(url != null) {
			new AsyncTask<Void, Void, Bitmap>() {
				
				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap bitmap = null;
					HttpClientEx http = new HttpClientEx("https", 80, 443);
					try {
						// Any IOException leaves bitmap null, which onPostExecute ignores.
						byte []b = http.getByteRequest(url, null);
						bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
					} catch (IOException e) {
						Logger.e(e.getMessage(),e);
					}
					
					return bitmap;
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					
					
					// On a failed download the placeholder set in onCreate stays, and a newly cropped
					// image is not replaced.
					if (result != null && !mEditResult.containsKey("profileImage")) {
						imageView.setImageBitmap(result);
					}
				}
				
			}.execute();
			
		} else {
			// Without a URL a different drawable replaces the icon_profile placeholder set in
			// onCreate.
			imageView.setImageResource(R.drawable.profile_image);
		}
		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The same file in the external cache directory receives the crop output and is read back
		// when the crop result arrives.
		final File f = new File(getExternalCacheDir(), "icon.jpeg");
		
		if(requestCode == REQUEST_GALLERY && resultCode == RESULT_OK){
			Uri uri = data.getData();			
			try {
				// Asks a crop activity for a 120 x 120, 1:1 JPEG written to f; when no activity
				// handles the action the error is only logged and the image stays unchanged.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setData(uri);
				
				intent.putExtra("outputX", 120);
				intent.putExtra("outputY", 120);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("output", Uri.fromFile(f));				
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());				
				startActivityForResult(intent,REQUEST_CROP_IMAGE);
			} catch(ActivityNotFoundException e) {
				Logger.e(e.getMessage());
			}
			
		} else if(requestCode == REQUEST_CROP_IMAGE && resultCode == RESULT_OK) {		

			// Records the pending image before it is shown, so a profile download still running
			// will not overwrite it in onPostExecute.
			mEditResult.put("profileImage", f.getAbsolutePath());
			mRequest.cancelAll(TAG_REQUEST_QUEUE);
			
			// Decodes the cropped file 300 ms later on the main thread, then shows it and enables
			// save.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
					mProfileImage.setImageBitmap(bm);
					mSaveButton.setEnabled(true);
				}
			}, 300);
		} 
	}	
	
	private void getImageFromOtherApp(int requestcode) {
		if(requestcode == REQUEST_GALLERY) {
	    	Intent intent = new Intent();
	    	intent.setType("image/*");
	    	intent.setAction(Intent.ACTION_GET_CONTENT);
	    	startActivityForResult(intent, REQUEST_GALLERY);
	    }
		
	}

	@Override
	public void onClick(View v) {
		// Views registered in onCreate are cancel, save and the image layout, so the last branch
		// is reached by save and uploads only when a change is pending; a save click after the
		// name is typed back to its stored value, with no image chosen, does nothing.
		if(v == mSelectImageButton) {
			getImageFromOtherApp(REQUEST_GALLERY);
		} else if(v == mCancelButton) {
			finish();
		} else if(v == findViewById(R.id.edit_profileImageLayout)) {
			callGalleryIntent(REQUEST_GALLERY);
		} else if(mEditResult.size() > 0){
			// アップロード
			doUploadProfile();
		}
	}

	private void doUploadProfile() {
 		SaveCallback callback= new SaveCallback() {			
			@Override
			public void done(ParseException e) {
				// On failure the screen stays open with the edits kept in mEditResult, so save can
				// be pressed again.
				if(e == null) {
					finish();
				} else {
					Logger.e(e.getMessage(), e);
					String msg = getString(R.string.funpicty_msg_error_upload_profile);
					mHelper.showToast(msg);
				}
			}
		};
		FunpictyUser user = FunpictyUser.getCurrentUser();
		user.uploadProfile(mEditResult, callback);		
	}
	
	private void callGalleryIntent(int requestcode){
		// Only REQUEST_GALLERY starts an intent; other request codes do nothing.
		if(requestcode == REQUEST_GALLERY) {
	    	Intent intent = new Intent();
	    	intent.setType("image/*");
	    	intent.setAction(Intent.ACTION_GET_CONTENT);
	    	startActivityForResult(intent, REQUEST_GALLERY);
	    }
	}

}
