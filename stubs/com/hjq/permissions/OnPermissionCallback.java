// Stands for XXPermissions' OnPermissionCallback: the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some permissions were denied; never: the system will not ask again (only settings can grant). */
    void onDenied(List<String> permissions, boolean never);

    /** Some permissions were granted; all: every asked permission is held. */
    void onGranted(List<String> permissions, boolean all);
}
