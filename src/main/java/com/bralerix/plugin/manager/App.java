/*
 * Sets up the whole process when Android creates the application object, before any activity runs.
 * onCreate keeps a static reference to itself for getAppContext and starts one shared background
 * HandlerThread. It then initializes analytics and the SDK services, reports a launch event,
 * registers the receivers, runs a one-time first-install step and tracks every activity through
 * lifecycle callbacks. postToWorker and getWorkerHandler share that single lazily created thread,
 * and reportLaunch uses it to save the first-launch flag away from the main thread.
 * Memory-pressure callbacks are passed on to Glide's caches.
 */
package com.bralerix.plugin.manager;

import sdk.base.stats.Analytics;
import sdk.base.utils.Config;
import sdk.base.utils.PackageUtils;
import sdk.common.event.EventData;
import sdk.common.ui.helper.ActivityStack;
import sdk.service.core.ServiceManager;
import store.data.prefs.util.PrefUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.sweet.dream.catcher.R;
import com.bralerix.plugin.receiver.BootReceiver;
import com.bralerix.plugin.receiver.FirstInstallHelper;
import com.bralerix.plugin.receiver.PackageInstallReceiver;
import com.smartcross.app.CrossApp;

public class App extends MultiDexApplication {
    /**
     * Set in onCreate. Until then, getAppContext returns null.
     */
    private static App instance;
    /**
     * Created once together with workerHandler and never quit, so the thread lasts as long as the
     * process.
     */
    private static HandlerThread workerThread;
    private static Handler workerHandler;

    /**
     * A null runnable is dropped. Posted tasks run one at a time, in order, on the shared worker
     * looper. The plain-thread branch instead runs r at once on its own new thread, with no
     * ordering.
     */
    public static void postToWorker(Runnable r) {
        if (r == null) {
            return;
        }
        Handler handler = getWorkerHandler();
        if (handler != null) {
            handler.post(r);
        } else {
            new Thread(r).start();
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Synchronized so that two first calls made at the same time still create only one thread.
     * Every later call returns the same handler.
     */
    public synchronized static Handler getWorkerHandler() {
        if (workerThread == null) {
            workerThread = new HandlerThread("Worker");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }

        return workerHandler;
    }

    /**
     * Only creation and destruction do anything: ActivityStack gets each activity as it is created
     * and loses it when it is destroyed. The other callbacks are left empty.
     */
    private void registerActivityCallbacks(){
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.add(activity);
                ActivityStack.setup(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });
    }

    public void reportLaunch() {

        // The first launch is reported once as "app_launch", later launches as "app_start"
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("app_launch", true)) {
            String kbdPkgName = PackageUtils.getKeyboardPackage(this);
            EventData.Params parameters = new EventData.Params();
            parameters.put("name", getString(R.string.app_name));
            // Appending "" turns the numeric versions into strings for the event parameters.
            parameters.put("app_version", PackageUtils.getAppVersion(this) + "");
            parameters.put("kbd_version", PackageUtils.getPackageVersion(this, kbdPkgName) + "");
            Analytics.logEvent(this, "app_launch", getPackageName(), parameters);

            // commit writes to disk synchronously, so it runs on the worker to keep that write off
            // onCreate. Until it runs, the key still reads true.
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("app_launch", false).commit();
                }
            });

        } else {
            Analytics.logEvent(this, "app_start", getPackageName(), null);
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getAppContext already returns this object during the SDK
        // initialization calls below.
        instance = this;

        new Config.Builder().setDebug(false);
        // Starts the worker thread early, so the handler exists before reportLaunch posts to it.
        getWorkerHandler();

        Analytics.init(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        CrossApp.init(getApplicationContext());
        ServiceManager.getInstance().init(getApplicationContext());

        PluginManager.getInstance().init();
        reportLaunch();
        BootReceiver.register(this);
        PackageInstallReceiver.register(this);
        // Returns 0 when the key is absent. The check below relies on this to detect the first
        // run.
        int lastVersion = PrefUtils.getInt(this, "last_version", 0);
        // No stored version means this is the first run after install
        if(lastVersion == 0){
            new FirstInstallHelper(this).run();
        }
        // Writes only when the value differs. On a first run, 0 triggers FirstInstallHelper and
        // then 40 is stored. On the next start, 40 is read back, so neither step runs.
        if(40 != lastVersion){
            PrefUtils.putInt(this, "last_version", 40);
        }

        registerActivityCallbacks();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops everything from Glide's in-memory cache.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Lets Glide shrink its memory cache according to the same trim level.
        Glide.get(this).trimMemory(level);
    }
}
