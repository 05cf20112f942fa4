/*
 * Converts dp to pixels and reads the action bar and status bar heights from AppContext.context
 * resources, so AppContext.init must run first. The height lookups return 0 when the theme
 * attribute or system dimen isn't found.
 */
package app.config;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenUtils {

    /**
     * Converts dp to pixels.
     *
     * @param dp The size in dp.
     * @return Size in pixels.
     */
    public static float dpToPx(float dp) {
        // Scales by the display density: 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppContext.context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the height of ActionBar.
     */
    public static int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        boolean found = AppContext.context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int actionBarHeight = 0;
        if (found) {
            // The resolved attribute is a complex dimension, converted here to whole pixels for
            // the current display.
            actionBarHeight = TypedValue
                    .complexToDimensionPixelSize(tv.data, AppContext.context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = AppContext.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Identifier 0 means the dimen is absent, which leaves the result 0.
        if (resourceId > 0) {
            result = AppContext.context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void getScreenSize() {
        DisplayMetrics dm= AppContext.context.getResources().getDisplayMetrics();

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
    }
}
