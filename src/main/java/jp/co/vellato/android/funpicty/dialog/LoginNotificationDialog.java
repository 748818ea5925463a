/*
 * Shows a three-button alert whose title and message come from the KEY_TITLE and KEY_MESSAGE
 * arguments. Each press goes to an attached activity that implements OnClickListener, and the
 * positive button also opens the app's Google Play page. Static helpers keep a press counter and
 * read a reviewed flag in the "review_setting" preferences file, the same file ReviewDialog
 * writes. So clearAll here also wipes the flag and the counter that ReviewDialog uses.
 */
package jp.co.vellato.android.funpicty.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class LoginNotificationDialog extends SherlockDialogFragment implements DialogInterface.OnClickListener {
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "msg";

    /**
     * Counter key in the shared preferences file. It differs from the key ReviewDialog counts
     * under, so the two counts are kept apart.
     */
    private static final String ACTION_KEY = "ction_login_notification_coun";

    public interface OnClickListener {
        public void onClickButton(DialogInterface dialog, int which);
    }

    private OnClickListener mCallbackListner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(KEY_TITLE));
        builder.setMessage(getArguments().getString(KEY_MESSAGE));
        builder.setPositiveButton("レビュー", this);
        builder.setNegativeButton("No", this);
        builder.setNeutralButton("あとで", this);
        final AlertDialog dialog = builder.create();
        return dialog;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnClickListener) {
            mCallbackListner = (OnClickListener) activity;
        } else {
            mCallbackListner = null;
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener is told about every button, and always before the store page opens.
        if (mCallbackListner != null) {
            mCallbackListner.onClickButton(dialog, which);
        }
        final Activity activity = getActivity();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String appPackage = activity.getPackageName();
            // The URL is built from this app's own package name, so it points at the app's own
            // store listing.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
            activity.startActivity(intent);
        }
    }

    /**
     * Returns false until ReviewDialog.setAsReviewed has stored true, and false again after either
     * class's clearAll.
     */
    public static boolean getAsReviewed(final Context context) {
        return context.getSharedPreferences("review_setting", Context.MODE_PRIVATE).getBoolean("reviewed", false);
    }

    public static void addActionCount(final Context context) {
        final SharedPreferences pref =
                context.getSharedPreferences("review_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Read, increment, write: a missing key counts as 0, so the first call stores 1.
        editor.putInt(ACTION_KEY, pref.getInt(ACTION_KEY, 0) + 1);
        editor.commit();
    }

    public static int getActionCount(Context context) {
        return context.getSharedPreferences("review_setting", Context.MODE_PRIVATE).getInt(ACTION_KEY, 0);
    }

    public static void clearAll(Context context) {
        SharedPreferences pref = context.getSharedPreferences("review_setting", Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }
}
