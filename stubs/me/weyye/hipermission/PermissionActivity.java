// Stand-in for HiPermission (not served): its screen, which lists the permissions and asks the platform for them.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

public class PermissionActivity extends Activity {
    private List<PermissionItem> items;
    private PermissionCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = HiPermission.pendingItems;
        callback = HiPermission.pending;
        StringBuilder names = new StringBuilder();
        String[] permissions = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            permissions[i] = items.get(i).Permission;
            names.append(items.get(i).PermissionName).append('\n');
        }
        // Shows names only, one per line, and leaves PermissionIconRes unused, while HiPermission
        // shows each permission's icon beside its name.
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(names);
        setContentView(text);
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        boolean all = true;
        for (int i = 0; i < items.size(); i++) {
            boolean granted = checkSelfPermission(items.get(i).Permission) == PackageManager.PERMISSION_GRANTED;
            all &= granted;
            if (granted) callback.onGuarantee(items.get(i).Permission, i);
            else callback.onDeny(items.get(i).Permission, i);
        }
        finish();
        if (all) callback.onFinish();
        else callback.onClose();
    }
}
