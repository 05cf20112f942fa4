// Stand-in for HiPermission (not served): one permission with its name and icon.
package me.weyye.hipermission;

public class PermissionItem {
    public final String Permission, PermissionName;
    public final int PermissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        Permission = permission;
        PermissionName = permissionName;
        PermissionIconRes = permissionIconRes;
    }
}
