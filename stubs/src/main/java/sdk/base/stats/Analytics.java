package sdk.base.stats;

import android.content.Context;
import android.util.Log;

import sdk.common.event.EventData;

/**
 * Stand-in for the outside analytics SDK: no service is reached, each event is written to the
 * Android log under the tag "Analytics", so that a run can read what was reported.
 */
public final class Analytics {
    public static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void init(Context context, String appKey, String appSecret) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void logEvent(Context context, String name, String packageName, EventData.Params params) {
        Log.i(TAG, "event " + name + " " + packageName + (params == null ? "" : " " + params));
    }

    public static void logAction(Context context, String category, String action) {
        Log.i(TAG, "action " + category + " " + action);
    }
}
