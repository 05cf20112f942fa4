package app.config;

import android.content.Context;
import android.content.res.Resources;

import org.jetbrains.annotations.NotNull;

public final class ResourceUtils {

    public static final ResourceUtilsCompanion companion = new ResourceUtilsCompanion();

    public final static class ResourceUtilsCompanion {

        private ResourceUtilsCompanion() {
        }

        /**
         * Looks up a string resource named prefix followed by the number: "item_" and 3 look up
         * item_3. Returns 0 when there is none.
         */
        public final int getStringIdentifier(@NotNull String prefix, int id) {
            Context context = AppContext.context;
            Resources resources = context.getResources();
            return resources.getIdentifier(prefix + id, "string", context.getPackageName());
        }
    }
}
