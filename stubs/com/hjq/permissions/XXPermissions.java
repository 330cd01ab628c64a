// Stands for XXPermissions: checks runtime permissions, asks for them through the
// activity's result API and opens the settings page. MANAGE_EXTERNAL_STORAGE means all-files access on
// Android 11+ (granted on its settings page) and read/write external storage below.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final String MANAGE = Manifest.permission.MANAGE_EXTERNAL_STORAGE;
    private static final AtomicInteger KEYS = new AtomicInteger();
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) permissions.add(permission);
        return this;
    }

    /** Asks for the missing permissions (runtime dialog first, then the all-files page) and answers once. */
    public void request(OnPermissionCallback callback) {
        // The context must itself be a ComponentActivity in this stub, so a wrapping context fails
        // the cast, while the library looks for the activity behind the given context.
        ComponentActivity activity = (ComponentActivity) context;
        List<String> ask = new ArrayList<>();
        boolean allFiles = false;
        // No manifest check is made in this stub; the library, in debug builds, throws when an
        // asked permission is not declared in the manifest.
        for (String p : permissions) {
            if (!MANAGE.equals(p)) ask.add(p);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) allFiles = true;
            else ask.addAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
        List<String> missing = new ArrayList<>();
        for (String p : ask) if (!granted(activity, p)) missing.add(p);
        Runnable report = () -> report(activity, callback);
        Runnable askAllFiles = allFiles && !allFilesAccess(activity)
                ? () -> launch(activity, new ActivityResultContracts.StartActivityForResult(), settings(activity, MANAGE), report)
                : report;
        if (missing.isEmpty()) askAllFiles.run();
        else launch(activity, new ActivityResultContracts.RequestMultiplePermissions(), missing.toArray(new String[0]), askAllFiles);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) if (!holds(context, p)) return false;
        return true;
    }

    /** Opens the page where the user can grant the permissions by hand. */
    public static void startPermissionActivity(Activity activity, String... permissions) {
        activity.startActivity(settings(activity, permissions));
    }

    private static boolean holds(Context context, String p) {
        if (!MANAGE.equals(p)) return granted(context, p);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return allFilesAccess(context);
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** All-files access is an app op: allowed, or left at default with the permission granted. */
    private static boolean allFilesAccess(Context context) {
        int mode = context.getSystemService(AppOpsManager.class)
                .unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_DEFAULT ? granted(context, MANAGE) : mode == AppOpsManager.MODE_ALLOWED;
    }

    private static boolean granted(Context context, String p) {
        return ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
    }

    private static Intent settings(Context context, String... permissions) {
        Uri uri = Uri.parse("package:" + context.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Arrays.asList(permissions).contains(MANAGE)) {
            return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
    }

    private static <I, O> void launch(ComponentActivity activity, ActivityResultContract<I, O> contract, I input, Runnable then) {
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<I> l = activity.getActivityResultRegistry().register("XXPermissions#" + KEYS.incrementAndGet(), contract, result -> {
            launcher[0].unregister();
            then.run();
        });
        launcher[0] = l;
        l.launch(input);
    }

    private void report(Activity activity, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        boolean never = false;
        for (String p : permissions) {
            if (holds(activity, p)) {
                granted.add(p);
                continue;
            }
            denied.add(p);
            // After a denial the system shows no rationale only when it will not ask again.
            String asked = MANAGE.equals(p) ? Manifest.permission.READ_EXTERNAL_STORAGE : p;
            if ((!MANAGE.equals(p) || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, asked)) never = true;
        }
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.onDenied(denied, never);
    }
}
