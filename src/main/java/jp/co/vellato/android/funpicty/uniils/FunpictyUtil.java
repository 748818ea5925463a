package jp.co.vellato.android.funpicty.uniils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class FunpictyUtil {

    /**
     * Shortens counts of 100000 or more to thousands with a "k" suffix, as PictureImageAdapter does.
     */
    public static String getDigitShortString(int v) {
        return v >= 100000 ? (v / 1000) + "k" : String.valueOf(v);
    }

    public static String generateKey(String url) {
        return String.valueOf(url.hashCode());
    }

    /**
     * Starts the installed app of packageName, or else opens its store page.
     */
    public static void launchFunpictyApp(String packageName, Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        activity.startActivity(intent);
    }

    public static Intent createMaileIntent(String title, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setType("message/rfc822");
        return intent;
    }
}
