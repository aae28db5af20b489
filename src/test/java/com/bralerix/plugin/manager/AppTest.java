/*
 * Checks App's start-up reporting through the lines that Analytics writes to the log. The first
 * start reports app_launch and first_install and stores version 40; a later onCreate reports only
 * app_start. A boot broadcast reaches the boot receiver, and ActivityStack tracks an activity from
 * create to destroy.
 */
package com.bralerix.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralerix.plugin.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sdk.common.ui.helper.ActivityStack;
import store.data.prefs.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    public static boolean reported(String text) {
        // Matches by substring against every line logged under the Analytics tag during the test.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void firstStartIsReportedOnceAndLaterStartsAsStarts() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(reported("event app_launch " + app.getPackageName()
                + " {name=Keyboard Theme, app_version=40, kbd_version=-1}"));
        assertTrue(reported("event first_install"));
        assertEquals(40, PrefUtils.getInt(app, "last_version", 0));

        // The first start clears its flag on the worker, which runs posts in order, off the main thread.
        CountDownLatch ran = new CountDownLatch(1);
        Thread[] worker = new Thread[1];
        App.postToWorker(() -> {
            worker[0] = Thread.currentThread();
            ran.countDown();
        });
        // The worker runs posts in order, so once this post has run, the work the first start
        // posted before it has run too, and the second onCreate below sees the cleared flag.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), worker[0]);

        // Clearing the log leaves only what the second start reports.
        ShadowLog.clear();
        app.onCreate();
        assertTrue(reported("event app_start"));
        assertFalse(reported("app_launch"));
        assertFalse(reported("first_install"));
    }

    @Test
    public void bootIsReportedAndActivitiesAreTracked() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the looper is idled before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reported("event boot"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(ActivityStack.contains(controller.get()));
        controller.destroy();
        assertFalse(ActivityStack.contains(controller.get()));
    }
}
