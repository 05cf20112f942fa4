/*
 * Shows toasts from string resources or format strings, keeping the latest toast in a static field
 * so cancel can hide it. The show methods create the toast directly and so belong on the main
 * thread. The post methods queue the same work on the main looper for callers on other threads.
 */
package app.config;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * The latest toast shown; null after cancel.
     */
    private static Toast toast;
    private static boolean cancelPrevious;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void showLong(int resId) {
        showResource(resId, Toast.LENGTH_LONG);
    }

    private static void show(CharSequence msg, int duration) {
        // When cancelPrevious is set, the current toast is hidden before the new one replaces the
        // field.
        if (cancelPrevious) {
            cancel();
        }
        toast = Toast.makeText(AppContext.context, msg, duration);
        toast.show();
    }

    public static void showLong(String format, Object... args) {
        showFormatted(format, Toast.LENGTH_LONG, args);
    }

    public static void showShort(int resId) {
        showResource(resId, Toast.LENGTH_SHORT);
    }

    private static void showResource(int resId, int duration) {
        // getText can return styled text, and toString drops the styling.
        show(AppContext.context.getText(resId).toString(), duration);
    }

    private static void showFormatted(String format, int duration, Object... args) {
        // Uses String.format with the default locale, so the message goes through format parsing
        // even when args is empty.
        show(String.format(format, args), duration);
    }

    public static void showShort(String format, Object... args) {
        showFormatted(format, Toast.LENGTH_SHORT, args);
    }

    /***
     * 在子线程中请用postXXX
     */
    public static void postShort(final int resId) {
        // The resource id is captured now and resolved only when the runnable runs on the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showResource(resId, Toast.LENGTH_SHORT);
            }
        });
    }

    /***
     * 在子线程中请用postXXX
     */
    public static void postShort(final String format, final Object... args) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showFormatted(format, Toast.LENGTH_SHORT, args);
            }
        });
    }
}
