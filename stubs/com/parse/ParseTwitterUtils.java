package com.parse;

import android.content.Context;

/**
 * Stand-in for Twitter sign-in through Parse (a sign-in service, not rebuilt here): keeps
 * nothing, and every log-in calls back with a ParseException.
 */
public class ParseTwitterUtils {
    public static void initialize(String consumerKey, String consumerSecret) {
    }

    public static void logIn(Context context, LogInCallback callback) {
        callback.done(null, new ParseException(ParseException.OTHER_CAUSE,
                "Twitter sign-in is not available"));
    }
}
