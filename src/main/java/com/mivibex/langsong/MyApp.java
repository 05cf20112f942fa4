/*
 * Sets up process-wide state when the app starts and exposes it through static fields. onCreate
 * relies on its order. AppContext comes first so that its preferences exist. Then it sets the
 * server root, the pictures path and the previous run time, creates the shared thread pool, and
 * builds the Retrofit client on that root, with DataStore last.
 */
package com.mivibex.langsong;

import android.app.Application;

import app.config.AppContext;
import app.config.DeviceInfo;

import com.mivibex.langsong.data.DataStore;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class MyApp extends Application {
    public static MyApp instance;
    /** The single server-root setting: the system property langsong.server, else R.string.server_root. */
    public static String serverRoot;
    public static String picturesDir;
    /** When the first-run consent was accepted (0 until then). */
    public static long firstRunTime;
    /** When the app ran before this start (0 on the first run). */
    public static long lastRunTime;
    /** Set while the first-run consent is still to be asked. */
    public static boolean firstRun;
    public static ExecutorService executor;
    public static Retrofit apiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        DeviceInfo.initDeviceId();
        // A langsong.server system property, when set, takes precedence over the resource string.
        serverRoot = System.getProperty("langsong.server", getString(R.string.server_root));
        picturesDir = getFilesDir().getAbsolutePath() + File.separator + "pictures";
        // Read before the next line overwrites the stored value with the current time, so
        // lastRunTime keeps the previous start, or 0 on the first run.
        lastRunTime = AppContext.preferences.getLong("com.mivibex.langsong.MyApp.PREF_KEY_LAST_RUN_TIME", 0);
        AppContext.preferences.edit().putLong("com.mivibex.langsong.MyApp.PREF_KEY_LAST_RUN_TIME", System.currentTimeMillis()).apply();
        executor = Executors.newCachedThreadPool();
        apiClient = new Retrofit.Builder().baseUrl(serverRoot)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        // Sets the data paths and restores the saved login (User.init).
        DataStore.initPaths(this);
    }
}
