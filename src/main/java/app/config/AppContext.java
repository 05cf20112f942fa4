/*
 * Holds the process-wide Context and the default SharedPreferences, both set by init. init must
 * run before any other member here, or any helper that reads AppContext.context, since they
 * dereference it. It also caches PackageInfo, posts work to the main thread and reads the
 * navigation bar size from system resources.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * App context
 *
 */
public class AppContext {

    public static Context context;
    public static SharedPreferences preferences;

    private static PackageInfo packageInfo;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PackageInfo getPackageInfo() {
        // Cached after the first success; if the lookup throws, null is returned and the next call
        // tries again.
        if (packageInfo == null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 65535);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    public static void init(Context ctx) {
        context = ctx;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public static void runOnMainThread(Runnable runnable) {
        // Always queues, even when called on the main thread, so the runnable runs after the
        // current message finishes.
        mainHandler.post(runnable);
    }

    /**
     * 获取ApplicationInfo的信息，是否在AndroidManifest中设置了debuggable
     */
    public static boolean isDebuggable() {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            // getPackageInfo throws NameNotFoundException when the package is absent, which lands
            // in the catch and gives false.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getNavigationBarHeight() {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // Identifier 0 means the system dimen is absent, which gives a height of 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** Lifts a view at the bottom of the screen above the navigation bar. */
    public static void addNavigationBarMargin(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Adds to the existing margin on each call, so calling twice lifts the view by two bar
        // heights. Views whose params have no margins, or no params, are left as they are.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin += getNavigationBarHeight();
            view.setLayoutParams(params);
        }
    }
}
