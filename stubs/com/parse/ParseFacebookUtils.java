package com.parse;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Facebook sign-in through Parse (a sign-in service, not rebuilt here): keeps
 * nothing, and every log-in calls back with a ParseException.
 */
public class ParseFacebookUtils {
    public static void initialize(String appId) {
    }

    public static void logIn(Activity activity, LogInCallback callback) {
        callback.done(null, new ParseException(ParseException.OTHER_CAUSE,
                "Facebook sign-in is not available"));
    }

    public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
    }
}
