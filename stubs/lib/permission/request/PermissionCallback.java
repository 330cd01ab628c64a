// Stands for the permission library's denial callback (lib.permission.request.PermissionCallback).
package lib.permission.request;

import java.util.List;

public interface PermissionCallback {
    /** Denied this time; multiple: more than one permission was denied. */
    void onDenied(List<String> permission, boolean multiple);

    /** Denied and the system will not ask again; multiple: more than one permission was denied. */
    void onDeniedForever(List<String> permission, boolean multiple);
}
