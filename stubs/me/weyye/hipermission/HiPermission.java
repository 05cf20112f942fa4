// Stand-in for HiPermission (not served): asks for the missing permissions through the platform (PermissionActivity) and calls back.
package me.weyye.hipermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    static PermissionCallback pending;
    static List<PermissionItem> pendingItems;
    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    /**
     * The style is ignored here; HiPermission uses it to animate its permission dialog.
     */
    public HiPermission animStyle(int style) {
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        List<PermissionItem> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (context.checkSelfPermission(item.Permission) != PackageManager.PERMISSION_GRANTED) missing.add(item);
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        pending = callback;
        pendingItems = missing;
        context.startActivity(new Intent(context, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
