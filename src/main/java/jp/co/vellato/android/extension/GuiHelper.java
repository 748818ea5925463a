/*
 * Wraps one Activity, given to the constructor and held in currentActivity, and builds screen
 * pieces and intents on top of it. It creates toasts, progress, alert, choice, date and input
 * dialogs, popup windows, state-list drawables and plain views, and converts between pixels and
 * dip. Toasts go through runOnUiThread, so callers on any thread can raise them. Dialog builders
 * return the dialog unshown; callGallery2 is the only method that shows one itself. The share and
 * post methods put a fixed package name on an ACTION_SEND intent, and hasApp or hasApp2 check
 * through the same Activity's PackageManager whether that package is present.
 */
package jp.co.vellato.android.extension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images.Media;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.vellato.android.utils.Logger;

public class GuiHelper {

    /**
     * Every method reaches the platform through this Activity. It serves as the Context for views
     * and dialogs, as the source of the Window, WindowManager, PackageManager and resources, and
     * as the starter of other activities. It is set once by the constructor and never checked for
     * null, so a null Activity shows up as a NullPointerException at the first call that uses it.
     */
    protected Activity currentActivity;

    /**
     * MIME type strings; addImageToGallery passes TYPE_JPEG to the media scanner.
     */
    public static final String TYPE_PNG = "image/png";
    public static final String TYPE_JPEG = "image/jpeg";
    public static final String TYPE_GIF = "image/gif";

    /**
     * LINE
     */
    public final static String PACKAGE_LINE = "jp.naver.line.android";

    /**
     * Facebook
     */
    public final static String PACKAGE_FACEBOOK = "com.facebook.katana";

    /**
     * Twitter
     */
    public final static String PACKAGE_TWITTER = "com.twitter.android";

    /**
     * Google+
     */
    public final static String PACKAGE_GOOGLEPLUS = "com.google.android.apps.plus";

    /**
     * Tumblr
     */
    public final static String PACKAGE_TUMBLR = "com.tumblr";

    /**
     * コンストラクタ
     * 
     * @param bindActivity Activityをバインドする
     */
    public GuiHelper(Activity bindActivity) {
        // Only the reference is stored. Runnables and listeners built later capture this same
        // Activity, so they keep it reachable for as long as they live.
        this.currentActivity = bindActivity;
    }

    /**
     * エラーメッセージを画面下部に指定して表示する。表示時間はショートモード。もし、この関数処理中に別のActivityが起動しても、呼び出し
     * Activityが存在すれば、この関数で表示したトーストは表示され続ける
     * 
     * @param errMessage 表示するメッセージ
     */
    public void raiseToast(String errMessage) {
        // runOnUiThread runs the Runnable at once when called on the UI thread and posts it there
        // otherwise, so a worker thread can call this safely with respect to view creation.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(currentActivity, errMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * メッセージを画面下部に指定して表示する。表示時間はロングモード
     * 
     * @param errMessage 表示するメッセージ
     */
    public void raiseLongToast(String errMessage) {
        // Same path as raiseToast; only the duration constant differs.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(currentActivity, errMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * メッセージと画像付きトーストを表示する。表示時間はロングモード
     * 
     * @param message 表示するメッセージ
     * @param imageRid 表示する画像のリソースID
     */
    public void raiseImageToast(final String message, final int imageRid) {
        // The whole view tree is built inside the Runnable, so the ImageView, TextView and layout
        // are created on the UI thread even when the caller runs elsewhere.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = new ImageView(currentActivity);
                imageView.setImageResource(imageRid);
                // Padding is in raw pixels, not dip: 15 on top and sides for the image and 15 on
                // sides and bottom for the text, with none between them, so the two sit close
                // together inside the frame.
                imageView.setPadding(15, 15, 15, 0);

                TextView textView = new TextView(currentActivity);
                textView.setText(message);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(15, 0, 15, 15);

                LinearLayout layout = new LinearLayout(currentActivity);
                layout.setOrientation(LinearLayout.VERTICAL);
                // The vertical orientation puts the image above the text. The framed system
                // background gives the toast its border, because a toast built with setView draws
                // only the given view.
                layout.setBackgroundResource(android.R.drawable.alert_light_frame);
                layout.addView(imageView);
                layout.addView(textView);

                // The plain constructor is used because makeText supplies its own text-only view.
                // A Toast made this way must get setView before show, or show throws.
                Toast toast = new Toast(currentActivity);
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * 標準のプログレスダイアログを生成する。表示時に指定のActivityのCloseやFinish時に自動的にダイアログも閉じるようにownerActivityを
     * セットする。 注意すべきは、指定Activityが動的にthis関数にセットされる点である。 つまり、この関数で返されたDialogをdismissしたりすると、指
     * 定されたActivityのgetParentを見てといったように、たらい回し状態になる可能性があるので注意
     * 
     * @param message メッセージ文字列
     * @return ProgressDialogインスタンス
     */
    public Dialog createProgressDialog(String message) {
        // Only the message and owner are set, so the dialog keeps ProgressDialog's default spinner
        // style and its default cancel behaviour.
        ProgressDialog progressDialog = new ProgressDialog(currentActivity);
        progressDialog.setMessage(message);
        progressDialog.setOwnerActivity(currentActivity);
        return progressDialog;
    }

    /**
     * カスタムプログレスを生成する。画面中央に回転しているプログレスを表示する。 デフォルトではバックキーでキャンセル出来るように onDismissListnerはnull、isCancelはtrue
     * 
     * @return Dialogインスタンス
     */
    public Dialog createCustomProgressDialog() {
        // Delegates with no dismiss listener and with cancelling by the back key allowed.
        return createCustomProgressDialog(null, true);
    }

    /**
     * カスタムプログレスを生成する。画面中央に回転しているプログレスを表示する。 onDismissListnerはお好きなものにセットする
     * 
     * @param listner OnDismissListnerをセット
     * @param isCancel キャンセル可能にするか否か
     * @return Dialogインスタンス
     */
    public Dialog createCustomProgressDialog(OnDismissListener listner, boolean isCancel) {
        ProgressBar progressBar = new ProgressBar(currentActivity);
        // An indeterminate bar animates without any progress value, so the caller never needs to
        // update it.
        progressBar.setIndeterminate(true);

        LinearLayout layout = new LinearLayout(currentActivity);
        layout.setGravity(Gravity.CENTER);
        // The layout fills the whole dialog window, so its background colour covers everything
        // behind the centred spinner.
        layout.setBackgroundColor(0xAAAAAAAA);
        layout.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The translucent no-title theme drops the normal dialog frame and title bar, which lets
        // the layout set below take the full window.
        Dialog dialog = new Dialog(currentActivity, android.R.style.Theme_Translucent_NoTitleBar);
        // FILL_PARENT in both directions, together with the layout's centre gravity, keeps the
        // wrap-sized spinner in the middle of the screen.
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // With isCancel false the back key cannot close the dialog, so only an explicit dismiss
        // ends it, and that dismiss is when listner runs; a null listner means no callback.
        dialog.setCancelable(isCancel);
        dialog.setOnDismissListener(listner);
        dialog.setOwnerActivity(currentActivity);
        return dialog;
    }

    /**
     * プログレスダイアログを生成する。
     * 
     * @param title ダイアログのタイトル
     * @param msg ダイアログのメッセージ
     * @param listner ダイアログのリスナー
     * @param maxCount プログレス最大値
     * @return Dialogインスタンス
     */
    public ProgressDialog createProgressDialog2(String title, String msg, OnDismissListener listner, int maxCount) {
        android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(currentActivity);

        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        // Horizontal style draws a bar plus numeric progress against the maximum set below,
        // instead of the spinner that createProgressDialog keeps.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // For example, with maxCount 50 the caller moves the bar with setProgress or
        // incrementProgressBy, and 25 shows it half full.
        progressDialog.setMax(maxCount);
        // Adding zero leaves the progress at its starting value.
        progressDialog.incrementProgressBy(0);
        // Determinate mode makes the bar follow the progress value rather than animate endlessly.
        progressDialog.setIndeterminate(false);

        // Not cancelable: neither the back key nor an outside touch closes it. The caller must
        // call dismiss, which is also what fires listner.
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(currentActivity);
        progressDialog.setOnDismissListener(listner);

        return progressDialog;
    }

    /**
     * 指定のViewをフォーカスさせる。LinearLayoutなど入れ子になっているフォーカスを切り替える場合に利用する
     * 
     * @param v 切り替えるフォーカスコンポーネントのバインドViewインスタンス
     */
    public void forceSetFocus(View v) {
        // Both flags are set because a view that is only focusable cannot take focus while the
        // device is in touch mode.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        // requestFocus returns false when the view did not get focus. The second attempt,
        // requestFocusFromTouch, can also leave touch mode to give the view focus.
        if (!v.requestFocus()) {
            v.requestFocusFromTouch();
        }
    }

    /**
     * 必ずKeybordを出す。EditTextなどがロックされているActvityを処理させるときのアウトテクニックかしら・・・
     */
    public void alwaysKeybordShow() {
        // Sets the window's soft input mode so the keyboard is shown whenever this window gains
        // focus, not only when a text field is tapped.
        currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * 画面の輝度を常時するか否かを設定する
     * 
     * @param flag trueなら常時、falseならその逆
     */
    public void setBackLightAlwaysOn(boolean flag) {
        if (flag) {
            // FLAG_KEEP_SCREEN_ON holds only while this window is visible. Clearing it hands
            // screen timeout back to the system setting.
            currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * バインドしたImageViewをBitmap化します。
     * 
     * @param imageView バインドするImageView
     * @return バインドされたImageViewからBitmap化したインスタンス
     */
    public Bitmap saveBitmapFromImageView(ImageView imageView) {
        // The cast throws ClassCastException when the ImageView holds another drawable type, such
        // as a StateListDrawable or ColorDrawable. With no drawable set, the cast passes null and
        // getBitmap then throws NullPointerException.
        BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
        Bitmap bmp = bd.getBitmap();
        return bmp;
    }

    /**
     * メッセージのみのアラートダイアログを生成する
     * 
     * @param title タイトル文字列
     * @param message メッセージ文字列
     * @param buttonText OKボタンの文字列（現在は未使用）
     * @return Dialogインスタンス
     */
    public Dialog createSimpleAlertDialog(String title, String message, String buttonText) {
        AlertDialog.Builder adb = new AlertDialog.Builder(currentActivity);
        // The positive button uses the system OK label and a null listener, so pressing it only
        // closes the dialog. No owner Activity is set here.
        adb.setTitle(title).setMessage(message).setCancelable(true).setPositiveButton(android.R.string.ok, null);
        return adb.create();
    }

    /**
     * メッセージのみのアラートダイアログを生成する
     * 
     * @param title タイトル文字列
     * @param message メッセージ文字列
     * @return Dialogインスタンス
     */
    public Dialog createSimpleAlertDialog(String title, String message) {
        return createSimpleAlertDialog(title, message, currentActivity.getString(android.R.string.ok));
    }

    /**
     * メッセージとボタン一つのアラートダイアログを生成する
     * 
     * @param title タイトル文字列
     * @param message メッセージ文字列
     * @param buttonText ボタンの文字列（現在は未使用）
     * @return Dialogインスタンス
     */
    public Dialog createAlertDialogWithSingleButton(String title, String message, String buttonText) {
        AlertDialog.Builder adb = new AlertDialog.Builder(currentActivity);
        // Same build as createSimpleAlertDialog: one OK button that only dismisses, and cancelable
        // by the back key.
        adb.setTitle(title).setMessage(message).setCancelable(true).setPositiveButton(android.R.string.ok, null);
        return adb.create();
    }

    /**
     * メッセージとボタン一つのアラートダイアログを生成する
     * 
     * @param title タイトル文字列
     * @param message メッセージ文字列
     * @return Dialogインスタンス
     */
    public Dialog createAlertDialogWithSingleButton(String title, String message) {
        return createAlertDialogWithSingleButton(title, message, currentActivity.getString(android.R.string.ok));
    }

    /**
     * Short form of the eight-argument builder: the negative button gets the system cancel label
     * and no listener, the dialog is not cancelable, and there is no cancel listener.
     */
    public AlertDialog createAlertDialog(String title, String message, OnClickListener positiveListener, String buttonText) {
        return createAlertDialog(title, message, positiveListener, buttonText, null, currentActivity.getString(android.R.string.cancel), false, null);
    }

    public AlertDialog createAlertDialog(String title, String message, OnClickListener positiveListener, String button1Text, OnClickListener negativeListener, String button2Text,
            boolean isCancelable, OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setMessage(message);
        builder.setTitle(title);
        // When isCancelable is false, neither the back key nor an outside touch closes the dialog,
        // so cancelListener is not reached that way; either button still dismisses it.
        builder.setCancelable(isCancelable);
        builder.setPositiveButton(button1Text, positiveListener);
        // A null negativeListener still shows the button, and pressing it only dismisses the
        // dialog.
        builder.setNegativeButton(button2Text, negativeListener);
        builder.setOnCancelListener(cancelListener);

        AlertDialog dialog = builder.create();
        // Setting the owner ties the dialog to this Activity, so getOwnerActivity on the dialog
        // returns it.
        dialog.setOwnerActivity(currentActivity);
        return dialog;
    }

    /**
     * メッセージとボタン二つのアラートダイアログを生成する
     * 
     * @param title タイトル文字列
     * @param message メッセージ文字列
     * @param clickListener 肯定ボタン押下時のリスナー
     * @param positiveButtonText 肯定ボタンの文字列
     * @return Dialogインスタンス
     */
    public Dialog createAlertDialogWithTwoButtons(String title, String message, OnClickListener clickListener, String positiveButtonText) {
        // Unlike createAlertDialog's short form, this one leaves the dialog cancelable by the back
        // key. The long form also takes each button's text before its listener, the reverse of
        // createAlertDialog.
        return createAlertDialogWithTwoButtons(title, message, positiveButtonText, clickListener, currentActivity.getString(android.R.string.cancel), null, true, null);
    }

    public Dialog createAlertDialogWithTwoButtons(String title, String message, String positivebuttonText, OnClickListener positiveClickListener, String negativeButtonText,
            OnClickListener negativeClickListener, boolean isCancelable, OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity).setMessage(message).setTitle(title).setCancelable(isCancelable)
                .setPositiveButton(positivebuttonText, positiveClickListener).setNegativeButton(negativeButtonText, negativeClickListener).setOnCancelListener(cancelListener);

        Dialog dialog = builder.create();
        dialog.setOwnerActivity(currentActivity);
        return dialog;
    }

    /**
     * アプリケーションの情報を出すため基本的に必要となるダイアログを生成する。内部でフィードバックメールを送る設定になっている
     * 
     * @param iconRid アプリケーションアイコンのリソースID
     * @param appNameRid アプリケーションの名前（とタイトル）
     * @param messageRid アプリケーションの概要文字列。バージョン番号は自動取得されるので、アプリ情報や開発元などの短い説明を渡すと良い
     * @param mailRid フィードバックメール送信ボタンの文字列のリソースID
     * @param mailAddressRid 宛先のメールアドレスのリソースID
     * @param subjectRid フィードバックメールの件名のリソースID
     * @param chooserRid メール送信出来るアプリケーションを選択するための文字列のリソースID
     * @return Dialogインスタンス
     */
    public Dialog createAppInfoDialog(int iconRid, int appNameRid, int messageRid, int mailRid, int mailAddressRid, int subjectRid, int chooserRid) {
        String message;
        try {
            PackageInfo info = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
            // The message becomes a version line, a blank line, then the resource text. For
            // example, versionName 1.2 and text "About" give "Version 1.2\n\nAbout".
            message = "Version " + info.versionName + "\n\n" + currentActivity.getString(messageRid);

        } catch (NameNotFoundException e1) {
            // When the package lookup fails, the version line is left out and only the resource
            // text is shown.
            message = currentActivity.getString(messageRid);
        }

        // OK has a null listener and only closes the dialog. The neutral button, set next, is the
        // only one that does any work.
        AlertDialog.Builder adb = new AlertDialog.Builder(currentActivity).setIcon(iconRid).setTitle(appNameRid).setMessage(message).setPositiveButton(android.R.string.ok, null);
        adb.setNeutralButton(currentActivity.getString(mailRid), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The version is looked up again when the button is pressed. If that lookup fails,
                // the mail body reports "unknown" instead.
                String versionName = "unknown";
                try {
                    PackageInfo packageInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }

                // The body starts with three line breaks so the user's own words go above the
                // details. It then lists the app version, device, model and the integer SDK level,
                // each on its own line.
                StringBuilder sb = new StringBuilder("\n\n\n");
                sb.append("APP VERSION: ").append(versionName).append("\n");
                sb.append("DEVICE: ").append(Build.DEVICE).append("\n");
                sb.append("MODEL: ").append(Build.MODEL).append("\n");
                sb.append("OS VERSION: ").append(Build.VERSION.SDK_INT).append("\n");

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                String[] to = {currentActivity.getString(mailAddressRid)};
                // EXTRA_EMAIL takes an array of addresses, hence the one-element array built just
                // above.
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, currentActivity.getString(subjectRid));
                // The message/rfc822 type marks the intent as an email, so the chooser offers
                // mail-capable apps.
                intent.setType("message/rfc822");
                // createChooser shows a picker titled from chooserRid on every press, instead of
                // reusing a remembered default app.
                currentActivity.startActivity(Intent.createChooser(intent, currentActivity.getString(chooserRid)));
            }
        });
        return adb.create();
    }

    /**
     * アプリケーションの情報を出すため基本的に必要となるダイアログを生成する。内部でフィードバックメールを送る設定になっている
     * 
     * @param iconRid アプリケーションアイコンのリソースID
     * @param strs 0: タイトル(メール件名), 1: メールボタンの文字列, 2: chooserの文字列, 3: メールアドレス, 4: メッセージ
     * @return Dialogインスタンス
     */
    @Deprecated
    public Dialog createAppInfoDialog(int iconRid, final String[] strs) {
        String message;
        try {
            PackageInfo info = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
            // strs[4] is read first, so an array with fewer than five elements throws
            // ArrayIndexOutOfBoundsException before the dialog is built.
            message = "Version " + info.versionName + "\n\n" + strs[4];

        } catch (NameNotFoundException e1) {
            message = strs[4];
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(currentActivity).setIcon(iconRid).setTitle(strs[0]).setMessage(message).setPositiveButton(android.R.string.ok, null);
        // The listener captures the strs array itself, so changing its elements after this call
        // changes what the mail button later sends.
        adb.setNeutralButton(strs[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String versionName = "unknown";
                try {
                    PackageInfo packageInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }

                StringBuilder sb = new StringBuilder("\n\n\n");
                sb.append("APP VERSION: ").append(versionName).append("\n");
                sb.append("DEVICE: ").append(Build.DEVICE).append("\n");
                sb.append("MODEL: ").append(Build.MODEL).append("\n");
                sb.append("OS VERSION: ").append(Build.VERSION.SDK_INT).append("\n");

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                String[] to = {strs[3]};
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
                // Index 0 serves as both the dialog title and the mail subject.
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, strs[0]);
                intent.setType("message/rfc822");
                currentActivity.startActivity(Intent.createChooser(intent, strs[2]));
            }
        });
        return adb.create();
    }

    /**
     * アプリケーションの情報を出すため基本的に必要となるダイアログを生成する。内部でフィードバックメールを送る設定になっている
     * 
     * @param iconRid アプリケーションアイコンのリソースID
     * @param strs 下記の順の文字列
     * @return Dialogインスタンス
     */
    public Dialog createAppInfoDialog2(int iconRid, final String[] strs) {
        /*
         * 0: title (mail subject)
         * 1: playstoreText
         * 2: playstoreUrl
         * 3: mailButtonText
         * 4: mailAddress
         * 5: mailChooserText
         * 6: message
         */
        String message;
        try {
            PackageInfo info = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
            // strs[6] is read first, so this form needs an array of at least seven elements or it
            // throws ArrayIndexOutOfBoundsException here.
            message = "Version " + info.versionName + "\n\n" + strs[6];

        } catch (NameNotFoundException e1) {
            message = strs[6];
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(currentActivity).setIcon(iconRid).setTitle(strs[0]).setMessage(message).setPositiveButton(android.R.string.ok, null);
        // The dialog has three buttons: OK in the positive slot, mail in the neutral slot, and the
        // store link in the negative slot.
        adb.setNeutralButton(strs[3], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String versionName = "unknown";
                try {
                    PackageInfo packageInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }

                StringBuilder sb = new StringBuilder("\n\n\n");
                sb.append("APP VERSION: ").append(versionName).append("\n");
                sb.append("DEVICE: ").append(Build.DEVICE).append("\n");
                sb.append("MODEL: ").append(Build.MODEL).append("\n");
                sb.append("OS VERSION: ").append(Build.VERSION.SDK_INT).append("\n");

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                String[] to = {strs[4]};
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, strs[0]);
                // As in the other info dialogs, index 0 is both the title and the subject.
                intent.setType("message/rfc822");
                currentActivity.startActivity(Intent.createChooser(intent, strs[5]));
            }
        }).setNegativeButton(strs[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // strs[2] is parsed as-is and handed to ACTION_VIEW. If no app handles it,
                // startActivity throws ActivityNotFoundException from inside the click.
                intent.setData(Uri.parse(strs[2]));
                currentActivity.startActivity(intent);
            }
        });
        return adb.create();
    }

    public AlertDialog createTripleChoiceDialog(String title, String message, String button1text, OnClickListener button1ClickListener, String button2text,
            OnClickListener button2ClickListener) {

        // The two caller buttons go in the positive and neutral slots. The third is the system
        // cancel label with a null listener, so it only closes the dialog. No owner is set.
        AlertDialog.Builder adb = new AlertDialog.Builder(currentActivity).setTitle(title).setMessage(message).setPositiveButton(button1text, button1ClickListener)
                .setNeutralButton(button2text, button2ClickListener).setNegativeButton(android.R.string.cancel, null);

        return adb.create();
    }

    /**
     * セレクションダイアログを生成する。表示時にダイアログを表示するならshowさせてオケ。このメソットでは自動 decoratedCloseをフック出来るようにowner用のActivityをセットして戻す
     * 
     * @param title タイトル文字列
     * @param items 選択項目の配列
     * @param listener 選択時に実行されるListener
     * @return Dialogインスタンス
     */
    public AlertDialog createSelectDialog(String title, String[] items, OnClickListener listener) {
        // Delegates with no cancel listener.
        return createSelectDialog(title, items, listener, null);
    }

    /**
     * セレクションダイアログを生成する。表示時にダイアログを表示するならshowさせてオケ。このメソットでは自動 decoratedCloseをフック出来るようにowner用のActivityをセットして戻す
     * 
     * @param title タイトル文字列
     * @param items 選択項目の配列
     * @param listener 選択時に実行されるListener
     * @param cancelListener ダイアログキャンセル時の処理Listener。null指定可
     * @return Dialogインスタンス
     */
    public AlertDialog createSelectDialog(String title, String[] items, OnClickListener listener, OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(title);
        // setItems gives a plain list. Tapping an entry calls listener with that entry's index in
        // items, and the dialog closes.
        builder.setItems(items, listener);
        // cancelListener runs on a back key press or an outside touch; null means nothing runs.
        builder.setOnCancelListener(cancelListener);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(currentActivity);
        return dialog;
    }

    public DatePickerDialog creaetDatePickerDialog(String title, OnDateSetListener dateSetListener) {
        // Calendar.getInstance holds the current moment in the default time zone, so the picker
        // opens on today.
        Calendar calendar = Calendar.getInstance();
        return creaetDatePickerDialog(title, calendar, dateSetListener);
    }

    public DatePickerDialog creaetDatePickerDialog(String title, Calendar cal, OnDateSetListener dateSetListener) {
        int year = cal.get(Calendar.YEAR);
        int monthOfYear = cal.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, and DatePickerDialog takes a zero-based month too, so the
        // value passes through unchanged. A March date gives 2 both ways, and the listener also
        // receives 2.
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(currentActivity, dateSetListener, year, monthOfYear, dayOfMonth);
        dialog.setTitle(title);
        dialog.setOwnerActivity(currentActivity);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * セレクションダイアログを生成する。表示時にダイアログを表示するならshowさせてオケ。このメソットでは自動 decoratedCloseをフック出来るようにowner用のActivityをセットして戻す
     * 
     * @param title タイトル文字列
     * @param items 選択項目の配列
     * @param checked 選択されている項目のインデックス
     * @param multiChoiceListener 選択変更時のリスナー
     * @param okListener OKボタン押下時のリスナー
     * @return Dialogインスタンス
     */
    @Deprecated
    public Dialog createSelectDialog(String title, String[] items, int checked, OnClickListener multiChoiceListener, OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(title);
        // This is a single-choice list with index checked preselected; -1 preselects nothing.
        // Picking an entry calls multiChoiceListener but does not close the dialog.
        builder.setSingleChoiceItems(items, checked, multiChoiceListener);
        builder.setCancelable(true);
        // The OK label sits in the negative slot, so okListener receives
        // DialogInterface.BUTTON_NEGATIVE as which. Pressing it closes the dialog.
        builder.setNegativeButton(android.R.string.ok, okListener);
        AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(currentActivity);
        return dialog;
    }

    /**
     * セレクションダイアログを生成する。表示時にダイアログを表示するならshowさせてオケ。このメソットでは自動 decoratedCloseをフック出来るようにowner用のActivityをセットして戻す
     * 
     * @param title タイトル文字列
     * @param items 選択項目の配列
     * @param checkedItemIndex 選択されている項目のインデックス
     * @param multiChoiceListener 選択変更時のリスナー
     * @return Dialogインスタンス
     */
    public Dialog createSelectDialog(String title, String[] items, int checkedItemIndex, OnClickListener multiChoiceListener) {
        // There is no button at all. A pick calls multiChoiceListener and the dialog stays open
        // until that listener dismisses it or the user cancels with the back key.
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity).setTitle(title).setSingleChoiceItems(items, checkedItemIndex, multiChoiceListener).setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(currentActivity);
        return dialog;
    }

    /**
     * EditTextの最大文字数を設定する
     * 
     * @param v 対象のEditTextインスタンス
     * @param max 最大値
     */
    public void setMaxLength(EditText v, int max) {
        // Zero and negative limits are refused before the view is touched.
        if (max <= 0) {
            throw new IllegalArgumentException("Max must be more tha 1");
        }
        InputFilter[] inputFilter = {new InputFilter.LengthFilter(max)};
        // setFilters replaces every existing filter on the view with this single length filter.
        // For example, max 10 stops input at ten characters, and longer pasted text is cut to fit.
        v.setFilters(inputFilter);
    }

    /**
     * 指定の画像のパスから画像を生成する。 Logoを出すようなPopup画面向け。 PopupWindowは指定サイズの80%で生成される
     * 
     * @param filePath 目的のファイルのパス
     * @param width 画面のWidth
     * @param height 画面のHeight
     * @return PopupWindowインスタンス。画像を読み込めない場合はnull
     */
    public PopupWindow createImagePopUpWindow(String filePath, int width, int height) throws IOException {
        // The size is 80% of the given values, truncated: 1080 by 1920 gives 864 by 1536.
        int w = (int) (width * 0.8);
        int h = (int) (height * 0.8);
        PopupWindow popupWindow = createPopupWindow(w, h);
        // This call comes after createPopupWindow, so it replaces the FILL_PARENT layout modes set
        // there with WRAP_CONTENT.
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView imageView = new ImageView(currentActivity);
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        // decodeFile returns null when the file is missing or cannot be decoded as an image. The
        // popup is then dropped and null is returned, so callers must check before showing it.
        if (null == bm) {
            popupWindow = null;
        } else {
            LinearLayout viewRoot = new LinearLayout(currentActivity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            viewRoot.setLayoutParams(lp);

            LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            imageView.setImageBitmap(bm);
            imageView.setAdjustViewBounds(true);

            imageView.setLayoutParams(lpImage);
            // CENTER_CROP scales the image to fill the view while keeping its aspect ratio, and
            // crops whatever overflows.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewRoot.addView(imageView);

            popupWindow.setContentView(viewRoot);

            // Outside touches are delivered to the popup, so the interceptor below also sees taps
            // beyond its bounds.
            popupWindow.setOutsideTouchable(true);

            // The anonymous listener can only capture effectively final locals, and popupWindow is
            // assigned more than once in this method, so a final copy is made.
            final PopupWindow window = popupWindow;
            popupWindow.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch, inside or outside, dismisses a showing popup. Returning false
                    // leaves the event unconsumed, so normal handling still proceeds.
                    if (window.isShowing()) {
                        window.dismiss();
                    }
                    return false;
                }
            });
        }
        return popupWindow;
    }

    /**
     * 画面中央にポップアップするウインドウ内にイメージのみを表示する（スプラッシュ画面）。 内部では画面の80%の大きさで生成されるのでそのつもりで
     * 
     * @param id 表示する画像のリソースID
     * @param width このアプリを起動しているディスプレイのWidth
     * @param height このアプリを起動しているディスプレイのHeight
     * @return スプラッシュウインドウ
     */
    public PopupWindow createImageSplashWindow(int id, int width, int height) {
        int w = (int) (width * 0.8);
        int h = (int) (height * 0.8);
        PopupWindow popupWindow = createPopupWindow(w, h);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The white background drawable paints the popup area behind the image.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        ImageView imageView = new ImageView(currentActivity);
        LinearLayout viewRoot = new LinearLayout(currentActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        viewRoot.setLayoutParams(lp);

        imageView.setImageResource(id);
        imageView.setLayoutParams(lp);
        // CENTER draws the image at its own size without scaling, so an image larger than the
        // window is cut at the edges.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setBackgroundColor(0xFFFFFFFF);

        viewRoot.addView(imageView);

        popupWindow.setContentView(viewRoot);
        // Unlike createImagePopUpWindow, no touch interceptor is set, so closing the splash is the
        // caller's job.
        popupWindow.setOutsideTouchable(false);
        return popupWindow;
    }

    /**
     * Shared starting point for both popup builders. Each of them then replaces the FILL_PARENT
     * layout mode set here.
     */
    private PopupWindow createPopupWindow(int width, int height) {
        PopupWindow popupWindow = new PopupWindow(currentActivity);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        return popupWindow;
    }

    /**
     * 現在のディスプレイのサイズを取得する。
     * 
     * @return ディスプレイのサイズのRectインスタンス
     */
    public Rect getDisplaySizeWithPixcel() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills metrics in place from the default display of this Activity's
        // WindowManager.
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Rect rect = new Rect();
        // right and bottom hold the last pixel index, one less than the pixel count. A 1080 by
        // 1920 display gives right 1079 and bottom 1919.
        rect.right = metrics.widthPixels - 1;
        rect.bottom = metrics.heightPixels - 1;
        rect.top = 0;
        rect.left = 0;
        return rect;
    }

    /**
     * ステートごとの背景とアイコンを持つImageViewを生成する
     * 
     * @return ImageViewインスタンス
     */
    public ImageView createImageView(int pressedBackGroundResourceId, int selectedBackGroundResourceId, int normalBackGroundResorceId, int iconResourceId) {
        ImageView view = new ImageView(currentActivity);
        view.setImageResource(iconResourceId);
        // The icon is the fixed image, and the state list is the background, so only the
        // background changes as the view is pressed or selected.
        view.setBackgroundDrawable(createStatesDrawable(pressedBackGroundResourceId, selectedBackGroundResourceId, normalBackGroundResorceId));
        return view;
    }

    public ImageView createImageView(int pressedIconResourceId, int selectedIconResourceId, int normalIconResorceId) {
        ImageView view = new ImageView(currentActivity);
        // Here the state list is the image itself and no background is set, so the icon changes
        // with state.
        view.setImageDrawable(createStatesDrawable(pressedIconResourceId, selectedIconResourceId, normalIconResorceId));
        return view;
    }

    /**
     * 指定のViewをLinearLayout.LayoutParams(0, FILL_PARENT, weight)のViewに変更する。 基本的にLinearLayout内で利用することを推奨。
     * この関数内で変更済みなので、再度呼び出す最にはsetLayoutParamsを明示的に呼び出し直さないとだめやでー
     * 
     * @param view 変更対象のViewインスタンス
     * @param weight
     * @return 変更されたViewインスタンス
     */
    public View setWeight(View view, int weight) {
        // A width of 0 plus a weight lets a horizontal LinearLayout share out spare width by
        // weight. Two views with weights 1 and 2 get one third and two thirds. Any LayoutParams
        // the view had are replaced.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, weight);
        view.setLayoutParams(params);
        return view;
    }

    public View createView(int backGroundResorceId) {
        // The result is a plain View whose only content is the given background resource.
        View view = new View(currentActivity);
        view.setBackgroundResource(backGroundResorceId);
        return view;
    }

    public StateListDrawable createStatesDrawable(int pressedResourceId, int selectedResourceId, int normalResorceId) {
        // StateListDrawable uses the first entry whose state set matches. Pressed is therefore
        // checked before selected, and the empty set, which matches any state, must be added last
        // as the fallback.
        StateListDrawable states = new StateListDrawable();
        // A resource id of 0 skips that state. If all three ids are 0, the list has no entries and
        // draws nothing.
        if (pressedResourceId != 0) {
            states.addState(new int[] {android.R.attr.state_pressed}, currentActivity.getResources().getDrawable(pressedResourceId));
        }
        if (selectedResourceId != 0) {
            states.addState(new int[] {android.R.attr.state_selected}, currentActivity.getResources().getDrawable(selectedResourceId));
        }
        if (normalResorceId != 0) {
            states.addState(new int[] {}, currentActivity.getResources().getDrawable(normalResorceId));
        }
        return states;
    }

    /**
     * 端末の画面密度からPixcelに対するDIP(Density-indenpendent Pixcel)を取得する
     * 
     * @param pixcel 現状のDisplayにおけるピクセル数
     * @return 画面密度にあったpixcelの値
     */
    public float convertPixcelToDip(int pixcel) {
        DisplayMetrics metrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // scaledDensity is the screen density times the user's font scale, so the result follows
        // the font-size setting as well. For example, 30 px at scaledDensity 2.0 gives 15.0.
        return pixcel / metrics.scaledDensity;
    }

    /**
     * 端末の画面密度からDIPに対するPixcelを取得する
     * 
     * @param dip DIP値
     * @return ピクセル数
     */
    public int convertDipToPixcel(int dip) {
        DisplayMetrics metrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cast truncates: 7 dip at scaledDensity 1.5 is 10.5, which returns 10.
        return (int) (dip * metrics.scaledDensity);
    }

    /**
     * ColorDrawableによる場合に一様の色をセット出来るように
     * 
     * @param pressedColor pressed/selectedステート用の色
     * @param normalColor normalステート用の色
     * @return StateListDrawableインスタンス
     */
    public StateListDrawable createStatesColorDrawable(int pressedColor, int normalColor) {
        StateListDrawable states = new StateListDrawable();
        // One ColorDrawable instance serves both the pressed and selected states.
        ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
        ColorDrawable normalDrawable = new ColorDrawable(normalColor);

        states.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        states.addState(new int[] {android.R.attr.state_selected}, pressedDrawable);
        // The empty state set is added last, so it only applies when neither pressed nor selected
        // matched.
        states.addState(new int[] {}, normalDrawable);
        return states;
    }

    /**
     * AnimationDrawableの作成
     * 
     * @param resources リソースIDの配列
     * @param durations 表示時間の配列
     * @return AnimationDrawableインスタンス
     */
    public AnimationDrawable createAnimationDrawable(int[] resources, int[] durations) {
        AnimationDrawable animDrawable = new AnimationDrawable();
        // setOneShot(false) makes the frames loop. The drawable still only animates after the
        // caller calls start.
        animDrawable.setOneShot(false);
        animDrawable.setVisible(true, true);
        // durations is indexed alongside resources, so it needs at least resources.length entries
        // or ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < resources.length; ++i) {
            // For example, resources {a, b} with durations {100, 200} show a for 100 ms, then b
            // for 200 ms, then repeat.
            animDrawable.addFrame(currentActivity.getResources().getDrawable(resources[i]), durations[i]);
        }
        return animDrawable;

    }

    /**
     * ボタン用のステートドローアブルを生成する
     * 
     * @param pressed 押されたときドロー明
     * @param normal 通常時に表示するドローアブル
     * @param selected 選択された状態のドローアブル
     * @return 生成されたStateDrawableインスタンス
     */
    public StateListDrawable createButtonSelector(Drawable pressed, Drawable normal, Drawable selected) {
        StateListDrawable states = new StateListDrawable();
        // Because pressed is added before selected, a view that is both pressed and selected shows
        // the pressed drawable. The parameter order (pressed, normal, selected) differs from the
        // order of the states.
        states.addState(new int[] {android.R.attr.state_pressed}, pressed);
        states.addState(new int[] {android.R.attr.state_selected}, selected);
        states.addState(new int[] {}, normal);
        return states;
    }

    /**
     * TextViewインスタンスを生成する
     * 
     * @param text 表示する文字列
     * @param pressedBackGroundResourceId pressedステート用リソースID
     * @param selectedBackGroundResourceId selectedステート用リソースID
     * @param normalBackGroundResorceId normalステート用リソースID
     * @return TextViewインスタンス
     */
    public TextView createTextView(String text, int pressedBackGroundResourceId, int selectedBackGroundResourceId, int normalBackGroundResorceId) {
        TextView textView = new TextView(currentActivity);
        textView.setText(text);
        // The background follows state, built by createStatesDrawable with the same skip-on-0
        // rule.
        textView.setBackgroundDrawable(createStatesDrawable(pressedBackGroundResourceId, selectedBackGroundResourceId, normalBackGroundResorceId));

        // Centre gravity keeps the text in the middle when the view is sized larger than its text.
        textView.setGravity(Gravity.CENTER);

        return textView;
    }

    /**
     * ギャラリ選択表示
     * 
     * @param requestCode request_code
     */
    public void startGalleryIntent(int requestCode) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.PICK");
        intent.setType("image/*");
        currentActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * インストール済のギャラリーを起動する
     * 
     * @param dialogTitleRid
     *            ギャラリー選択ダイアログのタイトルのリソースID
     * @return true:インストール済のギャラリーを起動にした場合
     *         false:インストール済のギャラリーが0件でギャラリーが起動できなかった場合
     * 
     */
    public boolean callGallery2(int dialogTitleRid) {
        boolean stStart = false;

        PackageManager pm = currentActivity.getPackageManager();

        // getGalleryList keeps only launcher entries from a fixed package list. The size below
        // therefore counts matching launcher entries, not every app able to show images.
        final ArrayList<ResolveInfo> list = getGalleryList();
        if (list.size() == 0) {
            // ギャラリーアプリが1件もインストールされていない場合は
            // Android標準のギャラリーアプリが起動されるが、一応、例外を捕まえるようにしておく
            try {
                // With no match, viewing the external images media URI lets the system choose a
                // handler. Any exception, such as finding no handler, leaves the result false.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("content://media/external/images/media"));
                currentActivity.startActivity(intent);
                stStart = true;
            } catch (Exception e) {
                // ギャラリーアプリが存在せず、ギャラリーが起動できなかった場合
                stStart = false;
            }
        } else if (list.size() == 1) {
            // ギャラリーアプリが1件のみインストールされている場合
            ResolveInfo info = list.get(0);
            Intent intent = new Intent();
            // Launching by the explicit package and class names of the single match opens that app
            // directly, with no chooser.
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            currentActivity.startActivity(intent);
            stStart = true;
        } else {
            // ギャラリーアプリが2件以上インストールされている場合
            String[] items = new String[list.size()];
            // Labels are taken in list order, so the index which passed to the dialog listener
            // maps straight back to the list.
            for (int i = 0; i < list.size(); i++) {
                items[i] = list.get(i).loadLabel(pm).toString();
            }

            OnClickListener listener = new DialogInterface.OnClickListener() {
                // which: 選択されたギャラリー
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResolveInfo info = list.get(which);
                    Intent intent = new Intent();
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    currentActivity.startActivity(intent);
                }
            };
            // The result is true as soon as the dialog is shown, before any choice is made.
            // Cancelling the dialog launches nothing, but the true result stands.
            createSelectDialog(currentActivity.getString(dialogTitleRid), items, listener).show();
            stStart = true;
        }
        return stStart;
    }

    /**
     * インストール済のギャラリー情報を取得する
     * 
     * @return ギャラリー一覧の情報
     */
    private ArrayList<ResolveInfo> getGalleryList() {
        // ギャラリーアプリパッケージ名の配列
        String[] galleryPackageList = {
                "com.alensw.PicFolder", // PicFolder
                "com.justpictures", // Just Pictures!
                "com.google.android.gallery3d", // Google+ Photos
                "com.android.gallery3d", // Android 標準ギャラリー
                "com.cooliris.media", // Cooliris
                "com.htc.album" // HTC SenseUI ギャラリー
        };

        // インテントの作成
        Intent intent = new Intent();
        // MAIN with the LAUNCHER category lists the launcher entries of all installed apps.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = currentActivity.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        ArrayList<ResolveInfo> appList = new ArrayList<ResolveInfo>();
        for (ResolveInfo item : list) {
            String packageName = item.activityInfo.packageName;
            // インストールされているアプリのパッケージ名とギャラリーのパッケージ名と比較する
            for (int i = 0; i < galleryPackageList.length; ++i) {
                // Each launcher entry is compared against every package name, and break stops at
                // the first match. One entry is therefore added at most once, though an app with
                // two launcher activities is added twice.
                if (packageName.equals(galleryPackageList[i])) {
                    appList.add(item);
                    break;
                }
            }
        }
        return appList;
    }

    public void addImageToGallery(String filepath) {
        final String[] paths = {filepath};
        final String[] mimeTypes = {TYPE_JPEG};
        // The media scanner indexes the file so gallery apps can list it. The MIME type passed is
        // always TYPE_JPEG, and with no callback the scan completes later, without notice to the
        // caller.
        MediaScannerConnection.scanFile(currentActivity, paths, mimeTypes, null);
    }

    /**
     * 指定パスの画像をMediaStoreから削除する
     * 
     * @param cr ContentResolver
     * @param filepath file path
     * @return result
     */
    public boolean deleteGalleryFile(ContentResolver cr, String filepath) {
        boolean result = false;

        Cursor cursor = null;

        try {
            // This looks up the rows whose DATA column equals the path exactly, selecting only
            // _ID. The path is bound as a selection argument, not joined into the query text.
            cursor = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] {Media._ID}, Media.DATA + " = ?", new String[] {filepath}, null);

            if (0 != cursor.getCount()) {
                // Only the first matching row is used, even when several rows share the path.
                cursor.moveToFirst(); // 一番目のレコードに移動

                long id = cursor.getLong(cursor.getColumnIndex(Media._ID));
                // appendId builds the content URI of that one row. Id 42 gives the external images
                // URI with /42 appended.
                Uri uri = ContentUris.appendId(Media.EXTERNAL_CONTENT_URI.buildUpon(), id).build();

                cr.delete(uri, null, null);
                // result becomes true once a matching row was found and delete was called for it.
                result = true;
            }
        } finally {
            // The cursor is closed on both the normal and the throwing path.
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Works like DialogInterface.OnClickListener, but also passes the edit box text as it stands
     * when the button is pressed.
     */
    public interface InputDialogListener {
        public void onClick(DialogInterface dialog, int which, String editString);
    }

    public AlertDialog createInputDialog(String title, String btnLeft, final InputDialogListener leftListener, String btnRight, final InputDialogListener rightListener) {
        final EditText editView = new EditText(currentActivity);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons and dispatches on which. The left text is on
                // the positive button and the right text on the negative. A null listener for a
                // side leaves that button to only close the dialog.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    if (null != leftListener) {
                        leftListener.onClick(dialog, which, editView.getText().toString());
                    }
                } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                    if (null != rightListener) {
                        rightListener.onClick(dialog, which, editView.getText().toString());
                    }
                }
            }
        };

        // The EditText is the dialog's body view. Its text is read at press time, so the callback
        // gets what the user typed. No owner is set.
        AlertDialog input = new AlertDialog.Builder(currentActivity).setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setView(editView).setPositiveButton(btnLeft, listener)
                .setNegativeButton(btnRight, listener).create();

        return input;
    }

    public int getPixelFromDip(Context context, int dp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float displayScale = dm.scaledDensity;
        // Unlike convertDipToPixcel, this adds 0.5 before the cast to round to the nearest pixel.
        // 7 dp at 1.5 gives 11.0 and returns 11, where truncation gives 10. It uses the given
        // Context's WindowManager rather than the bound Activity.
        int size = (int) (dp * displayScale + 0.5f);
        return size;
    }

    /**
     * 
     * @param type
     * @param mailSubjectRid
     * @param extraTextRid
     * @param file
     * @param chooserStrRid
     */
    @Deprecated
    public void postShareIntent(String type, int mailSubjectRid, int extraTextRid, File file, int chooserStrRid) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        // Subject, text and chooser title all come from string resources.
        intent.putExtra(Intent.EXTRA_SUBJECT, currentActivity.getString(mailSubjectRid));
        intent.putExtra(Intent.EXTRA_TEXT, currentActivity.getString(extraTextRid));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        currentActivity.startActivity(Intent.createChooser(intent, currentActivity.getString(chooserStrRid)));
    }

    /**
     * 
     * @param mailSubject
     * @param message
     * @param chooser
     */
    public void postShareIntent(String mailSubject, String message, String chooser) {
        // 画像なし
        Intent intent = new Intent(Intent.ACTION_SEND);
        // text/plain with no stream attached, so any app that accepts shared text can be chosen.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        currentActivity.startActivity(Intent.createChooser(intent, chooser));
    }

    /**
     * 
     * @param mailSubject
     * @param message
     * @param chooser
     * @param file
     * @param type
     */
    public void postShareIntent(String mailSubject, String message, String chooser, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // type is matched by the receiving apps, so it should describe the attached file: for
        // example TYPE_PNG for a PNG image.
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        currentActivity.startActivity(Intent.createChooser(intent, chooser));
    }

    /**
     * LINEがインストールされているか
     * 
     * @return true or false
     */
    public boolean hasLineApp() {
        // hasLineApp and the three methods below go through hasApp. That counts an app only if it
        // accepts an image share, not merely if it is installed.
        return hasApp(GuiHelper.PACKAGE_LINE);
    }

    /**
     * Facebookがインストールされているか
     * 
     * @return
     */
    public boolean hasFacebookApp() {
        return hasApp(GuiHelper.PACKAGE_FACEBOOK);
    }

    /**
     * Twitterがインストールされているか
     * 
     * @return
     */
    public boolean hasTwitterApp() {
        return hasApp(GuiHelper.PACKAGE_TWITTER);
    }

    /**
     * GooglePlusがインストールされているか
     * 
     * @return
     */
    public boolean hasGooglePlusApp() {
        return hasApp(GuiHelper.PACKAGE_GOOGLEPLUS);
    }

    private boolean hasApp(String packageName) {
        boolean result = false;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        PackageManager pm = currentActivity.getPackageManager();

        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo item : list) {
            // Returns true at the first activity whose package equals packageName. An installed
            // app with no such activity gives false.
            if (item.activityInfo.packageName.equals(packageName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public boolean hasApp2(String packageName) {
        boolean result = false;

        final PackageManager packageManager = currentActivity.getPackageManager();

        try {
            // getApplicationInfo succeeds for an installed package and throws
            // NameNotFoundException otherwise, which leaves result false.
            packageManager.getApplicationInfo(packageName, 0);
            result = true;
        } catch (NameNotFoundException e) {
            // not installed
        }

        return result;
    }

    @Deprecated
    public boolean postImageToLine(File file, String type) {
        boolean result = false;

        // A null or missing file is logged, and false is returned without starting anything.
        if (null == file) {
            Logger.e("file is null");
        } else {
            if (false == file.exists()) {
                Logger.e("file content no exist");
            } else {
                // This install check only logs. The intent below is attempted in both cases, and a
                // failed start is caught, logged and left as false.
                if (false == hasLineApp()) {
                    Logger.e("No LINE application installed");
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(type);
                    // The explicit component inside PACKAGE_LINE sends the intent straight to that
                    // screen, with no chooser.
                    intent.setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                    currentActivity.startActivity(intent);
                    result = true;
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        }

        return result;
    }

    public boolean postImageToLine(String filePath) {
        boolean result = false;

        // This form uses hasApp2, an install check, whereas postTextToLine uses the share-capable
        // check of hasLineApp.
        if (false == hasApp2(GuiHelper.PACKAGE_LINE)) {
            Logger.e("No LINE application installed");
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                currentActivity.startActivity(intent);
                result = true;
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        return result;
    }

    public boolean postImageToGooglePlus(String filePath) {
        boolean result = false;

        if (false == hasApp2(GuiHelper.PACKAGE_GOOGLEPLUS)) {
            Logger.e("No Google+ application installed");
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                // setPackage limits resolution to PACKAGE_GOOGLEPLUS. Only activities inside that
                // package can receive the share.
                intent.setPackage(GuiHelper.PACKAGE_GOOGLEPLUS);
                currentActivity.startActivity(intent);
                result = true;
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        return result;
    }

    /**
     * イメージ投稿をアプリ（Facebook）に対して実施する
     * Preconditions:
     * 1. #facebook.katanaが導入されておらずともこのメソットは実行可能である
     * 2. 返り値がtrueだからといって投稿に成功しているわけではない
     * 
     * @param filePath
     * @return true:アクティビテ起動に成功（成功したときに限らない), false:何等かの処理エラー、およびFacebookにimage投稿系intentが無力
     */
    public boolean postImageToFacebook(String filePath) {
        // There is no install check first. A missing app surfaces as ActivityNotFoundException,
        // which is logged and turned into false. A true result only means an activity started.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
        intent.setPackage(GuiHelper.PACKAGE_FACEBOOK);

        boolean result = false;
        try {
            currentActivity.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            Logger.e(e.getMessage());
        }

        return result;
    }

    /**
     * ツイッターのポスト画面を開く
     * 1.端末にTwitterがインストールされていなくとも実行可能
     * 
     * @param filePath 投稿したいイメージのファイルパス
     * @param message ツイートメッセージ
     * @return true:アクティビティ起動に成功, false:起動に失敗
     */
    public boolean postImageToTwitter(String filePath, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The text and the image travel in one intent; each extra is read by the receiving app.
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
        intent.setPackage(GuiHelper.PACKAGE_TWITTER);

        boolean result = false;
        try {
            currentActivity.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            Logger.e(e.getMessage());
        }
        return result;
    }

    /**
     * @param uri
     * @return
     */
    public boolean postImageToTumblr(Uri uri) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage(GuiHelper.PACKAGE_TUMBLR);

        boolean result = false;
        try {
            currentActivity.startActivity(shareIntent);
            result = true;
        } catch (ActivityNotFoundException e) {
            Logger.e(e.getMessage());
        }
        return result;
    }

    /**
     * 
     * @param message
     * @return
     */
    public boolean postTextToFacebook(String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A text-only share to PACKAGE_FACEBOOK. If the app is missing, the result is a logged
        // false, not an exception.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setPackage(GuiHelper.PACKAGE_FACEBOOK);

        boolean result = false;
        try {
            currentActivity.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            Logger.e(e.getMessage());
        }

        return result;
    }

    /**
     * テキスト投稿をアプリ（Twitter）に対して実施する
     * Preconditions:
     * 1. #twitter.android が導入されておらずとも実行可能
     * 
     * @param message
     * @return
     */
    public boolean postTextToTwitter(String message) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Same shape as postTextToFacebook, with the target package set to PACKAGE_TWITTER.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setPackage(GuiHelper.PACKAGE_TWITTER);

        boolean result = false;
        try {
            currentActivity.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            Logger.e(e.getMessage());
        }

        return result;
    }

    /**
     * テキスト投稿をアプリ（GooglePlus）に対して実施する
     * Preconditions:
     * 1. #googleplus が導入されていること
     * 
     * @param message
     * @return
     */
    public boolean postTextToGooglePlus(String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // setPackage makes the share resolve only inside PACKAGE_GOOGLEPLUS. A missing app gives a
        // logged false.
        intent.setPackage(GuiHelper.PACKAGE_GOOGLEPLUS);

        boolean result = false;
        try {
            currentActivity.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            Logger.e(e.getMessage());
        }

        return result;
    }

    /**
     * テキスト投稿をアプリ（LINE）に対して実施する
     * Preconditions:
     * 1. #line.android が導入されている必要がある
     * 
     * @param message
     * @return
     */
    public boolean postTextToLine(String message) {
        boolean result = false;

        // hasLineApp asks whether the package accepts an image share, though this method sends
        // text/plain. When it returns false, nothing is sent.
        if (false == hasLineApp()) {
            Logger.e("No LINE application installed");
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage(GuiHelper.PACKAGE_LINE);
                intent.putExtra(Intent.EXTRA_TEXT, message);

                currentActivity.startActivity(intent);
                result = true;
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        return result;
    }

    public String getUserAgent() {
        // A fresh WebView is constructed on each call only to read the user agent string from its
        // settings.
        WebView webView = new WebView(currentActivity);
        WebSettings webSettings = webView.getSettings();
        return webSettings.getUserAgentString();
    }

    public void startUriAction(String url) {
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // There is no handler check: a URL no activity can open makes startActivity throw
        // ActivityNotFoundException to the caller.
        currentActivity.startActivity(intent);
    }

    public void sendMail(String mailTo, String subject, String message, String chooserStr) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        // TextUtils.isEmpty is true for null and for zero length alike, so either leaves the
        // recipient field for the user to fill.
        if (false == TextUtils.isEmpty(mailTo)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mailTo});
        }
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        intent.setType("message/rfc822");
        currentActivity.startActivity(Intent.createChooser(intent, chooserStr));
    }

    public void postImageMail(String mailSubject, String message, String chooser, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 with an attached stream lists mail-type apps in the chooser while still
        // attaching the file through EXTRA_STREAM.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The attachment URI is built from the absolute path, so a file given by a relative path
        // still resolves to its full location.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        currentActivity.startActivity(Intent.createChooser(intent, chooser));

    }
}
