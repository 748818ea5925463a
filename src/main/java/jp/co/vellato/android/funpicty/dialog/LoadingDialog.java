/*
 * Shows an indeterminate ProgressDialog with one fixed English message. newInstance takes no
 * arguments, so every instance looks the same, and nothing here dismisses it; the caller must do
 * that.
 */
package jp.co.vellato.android.funpicty.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * "Please wait" progress dialog; its caller dismisses it.
 */
public class LoadingDialog extends SherlockDialogFragment {

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setIndeterminate(true);
        return dialog;
    }
}
