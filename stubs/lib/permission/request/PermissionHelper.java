// Stands for the permission library lib.permission.request.PermissionHelper: checks and asks for
// permissions, built on the XXPermissions stand-in (so MANAGE_EXTERNAL_STORAGE is all-files access).
package lib.permission.request;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

public final class PermissionHelper {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return XXPermissions.isGranted(activity, permission);
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /** Sets the callback and starts the request; only denials are reported. */
    public void callback(PermissionCallback callback) {
        ask(activity, permissions, new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> denied, boolean never) {
                if (never) callback.onDeniedForever(denied, denied.size() > 1);
                else callback.onDenied(denied, denied.size() > 1);
            }

            @Override
            public void onGranted(List<String> granted, boolean all) {
                // A grant has no callback here: the caller loads when it next checks hasPermission.
            }
        });
    }

    /** Asks again; once the system no longer asks, opens the settings page instead. */
    public static void request(Activity activity, String permission) {
        List<String> list = new ArrayList<>();
        list.add(permission);
        ask(activity, list, new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> denied, boolean never) {
                if (never) XXPermissions.startPermissionActivity(activity, denied.toArray(new String[0]));
            }

            @Override
            public void onGranted(List<String> granted, boolean all) {
                // Nothing to report: request() takes no callback.
            }
        });
    }

    private static void ask(Activity activity, List<String> permissions, OnPermissionCallback callback) {
        XXPermissions helper = XXPermissions.with(activity);
        for (String p : permissions) helper.permission(p);
        helper.request(callback);
    }
}
