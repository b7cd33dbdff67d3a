// Stand-in for RxPermissions 0.9's Permission, which no registry serves.
package com.tbruyelle.rxpermissions;

/**
 * The answer for one runtime permission: whether it was granted and, if refused, whether the
 * system would still ask again (false after "don't ask again").
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
