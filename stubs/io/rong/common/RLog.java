// Stand-in for the IM SDK's logger: only the calls the messages make, written to android.util.Log.
package io.rong.common;

import android.util.Log;

public class RLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
