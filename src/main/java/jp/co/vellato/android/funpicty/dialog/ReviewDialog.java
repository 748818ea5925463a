/*
 * Asks the user to review the app in a three-button alert built from the KEY_TITLE and KEY_MESSAGE
 * arguments, and keeps the result in the "review_setting" preferences file. Each press is first
 * passed to the attached activity if it implements OnClickListener. The positive button then opens
 * the app's Google Play page and marks the app reviewed, and the neutral button clears the file so
 * counting starts over. The static helpers let callers count actions and read the reviewed flag
 * without showing the dialog.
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

public class ReviewDialog extends SherlockDialogFragment implements DialogInterface.OnClickListener {
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "msg";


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
        if (mCallbackListner != null) {
            mCallbackListner.onClickButton(dialog, which);
        }
        final Activity activity = getActivity();
        // Only the positive and neutral buttons change stored state; the negative button reaches
        // the listener alone.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String appPackage = activity.getPackageName();
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
            activity.startActivity(intent);
            // Stored after the store activity is started, so getAsReviewed returns true from then
            // on, until clearAll.
            setAsReviewed(activity);
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // Wipes every key in the file, the reviewed flag and the action count alike, so
            // getActionCount reads 0 again.
            clearAll(activity);
        }
    }

    public static void setAsReviewed(final Context context) {
        final SharedPreferences pref =
                context.getSharedPreferences("review_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("reviewed", true);
        editor.commit();
    }

    public static boolean getAsReviewed(final Context context) {
        return context.getSharedPreferences("review_setting", Context.MODE_PRIVATE).getBoolean("reviewed", false);
    }

    public static void addActionCount(final Context context) {
        final SharedPreferences pref =
                context.getSharedPreferences("review_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A missing count reads as 0, so after clearAll the next call stores 1.
        editor.putInt("action_count", pref.getInt("action_count", 0) + 1);
        editor.commit();
    }

    public static int getActionCount(Context context) {
        return context.getSharedPreferences("review_setting", Context.MODE_PRIVATE).getInt("action_count", 0);
    }

    public static void clearAll(Context context) {
        SharedPreferences pref = context.getSharedPreferences("review_setting", Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }
}
