/*
 * Builds a sign-up or sign-in dialog from an inflated layout and passes button presses back to the
 * hosting activity through LoginDialogClickListener. Before the dialog is created, the caller must
 * put KEY_TYPE in the arguments as DIALOG_SIGNUP or DIALOG_SIGNIN. That type picks the title and
 * OK button text, and it is passed back with each callback. onAttach stores the activity as the
 * listener, and the click handlers built in onCreateDialog read that field at click time, so
 * callbacks fire only while an implementing activity is attached. The OK button checks the user
 * name and password lengths before the listener sees them.
 */
package jp.co.vellato.android.funpicty.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;

import jp.co.vellato.android.funpicty.R;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.utils.Logger;

public class LoginDialog extends SherlockDialogFragment {

    public static final int DIALOG_SIGNUP = 17;
    public static final int DIALOG_SIGNIN = 18;

    /**
     * Implemented by the hosting activity; every method receives the dialog type, so one activity
     * can serve both sign-up and sign-in.
     */
    public interface LoginDialogClickListener{
        public void onClickFacebookButton(View v, int dialogType);
        public void onClickTwitterButton(View v, int dialogType);
        public void onClickCancelButton(Dialog dialog, int dialogType);
        public void onClickLoginButton(Dialog dialog, int dialogType, String userId, String password);
    }

    public static final String KEY_TYPE =  "type";
    public static final String KEY_TITLE =  "title";
    /**
     * Set in onAttach to the activity when it implements the listener, otherwise null; each click
     * handler checks it before calling.
     */
    private LoginDialogClickListener mCallbackListner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must have been set. The int defaults to 0 when KEY_TYPE is missing, and 0
        // fails the check below.
        final int type = getArguments().getInt(KEY_TYPE);
        if(type != DIALOG_SIGNUP &&
                type != DIALOG_SIGNIN){
            throw new IllegalArgumentException("Need dialog type, through setArguments");
        }
        // Used by the social login buttons: it dismisses the dialog first and then tells the
        // listener which button was pressed, with the dialog type.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mCallbackListner != null){
                    // findViewById on a view returns the view itself when its own id matches, so
                    // this is true only when the clicked view is the Facebook button; any other
                    // view this listener is set on goes to the Twitter callback.
                    if(v.equals(v.findViewById(R.id.loginDialog_facebookloginButton))){
                            if(getDialog() !=null){
                                getDialog().dismiss();
                            }
                        mCallbackListner.onClickFacebookButton(v, type);
                    }else{
                            if(getDialog() !=null){
                                getDialog().dismiss();
                            }
                        mCallbackListner.onClickTwitterButton(v, type);
                    }
                }
            }
        };
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because AlertDialog.Builder.setView attaches it. It is final so
        // the OK handler can look up the text fields at click time.
        final View view = inflater.inflate(R.layout.funpicty_dialog_login, null, false);
        view.findViewById(R.id.loginDialog_facebookloginButton).setOnClickListener(listener);
        view.findViewById(R.id.loginDialog_cancelButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses through the fragment, so the fragment manager removes the fragment as
                // well as closing the dialog.
                dismiss();
            }
        });

        // Sign-up gets the signup string and sign-in gets the login string; the same text serves
        // as both the title and the OK button label.
        String positiveText;
        if(type == DIALOG_SIGNUP){
            positiveText = getString(R.string.funpicty_msg_signup);
        }else{
            positiveText = getString(R.string.funpicty_msg_login);
        }
        TextView title = (TextView) view.findViewById(R.id.loginDialog_titleText);
        title.setText(positiveText);
        Button b = (Button) view.findViewById(R.id.loginDialog_okButton);
        if(type == DIALOG_SIGNUP){
            b.setText(getString(R.string.funpicty_msg_signup));
        }else{
            b.setText(getString(R.string.funpicty_msg_login));
        }
        b.setText(positiveText);
        view.findViewById(R.id.loginDialog_okButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText userNameEdit = (EditText) view.findViewById(R.id.loginDialog_editUserName);
                EditText passwordEdit = (EditText) view.findViewById(R.id.loginDialog_editPassword);
                String userId = userNameEdit.getEditableText().toString();
                String password = passwordEdit.getEditableText().toString();
                // The name is checked first. A short or empty name shows only the name error,
                // whatever the password is. A valid name with a short password shows only the
                // password error. Both must reach their FunpictyUser minimum lengths before the
                // listener is called.
                if(!TextUtils.isEmpty(userId) &&
                        userId.length() >= FunpictyUser.USERNAME_MIN_LENGTH){
                    if(!TextUtils.isEmpty(password) &&
                            password.length() >= FunpictyUser.PASSWORD_MIN_LENGTH){
                        Logger.d("Validate user id and password is success");
                        // The dialog is not dismissed here; the listener gets it and decides.
                        if(mCallbackListner != null){
                            mCallbackListner.onClickLoginButton(getDialog(),type , userNameEdit.getEditableText().toString(), passwordEdit.getEditableText().toString());
                        }
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.funpicty_msg_error_password_input), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), getString(R.string.funpicty_msg_error_name_input), Toast.LENGTH_SHORT).show();
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked again on every attach, so after the activity is recreated the field points at
        // the new instance, or is null when that instance does not implement the listener.
        if(activity instanceof LoginDialogClickListener){
            mCallbackListner = (LoginDialogClickListener) activity;
        }else{
            mCallbackListner = null;
        }
    }

}
