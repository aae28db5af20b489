package sdk.common.ui.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside SDK's activity stack: keeps the live activities, newest last.
 */
public final class ActivityStack {
    private static final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /** The SDK's own screens are not here, so there is nothing to set up on the activity. */
    public static void setup(Activity activity) {
    }

    public static synchronized boolean contains(Activity activity) {
        return activities.contains(activity);
    }
}
