// Stand-in for the BugSense crash-reporting service (com.bugsense.trace.BugSenseHandler), which
// cannot be had here: it only logs what the app hands it.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

    private static final String TAG = "BugSense";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName() + " with key " + apiKey);
    }

    public static void sendExceptionMessage(String key, String value, Exception exception) {
        Log.e(TAG, key + ": " + value, exception);
    }
}
