/*
 * Collects the named permissions into one XXPermissions request for a fragment's or activity's
 * screen, turning its results into a single success callback or a toast.
 */
package com.calrezo.dzxc.asix.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ToastUtils;

import java.util.List;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

/**
 * 权限申请：全部授予后才回调
 */
public class PermissionUtils {

    public interface Callback {
        void onGranted();
    }

    public static void requestPermissions(Fragment fragment, Callback callback, String... permissions) {
        // requireActivity throws when the fragment is not attached, so call this only while it is.
        requestPermissions(fragment.requireActivity(), callback, permissions);
    }

    public static void requestPermissions(FragmentActivity activity, Callback callback, String... permissions) {
        XXPermissions helper = XXPermissions.with(activity);
        for (String permission : permissions) {
            helper.permission(permission);
        }
        // A partial grant, where all is false, never reaches the caller's callback.
        helper.request(new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> denied, boolean never) {
                // 永久拒绝时打开设置页，由用户手动授权
                ToastUtils.showShort(never ? "请在设置中授予所需权限" : "未授予所需权限");
                if (never) {
                    // The caller's callback is not run on denial, even after the user comes back
                    // from the settings page.
                    XXPermissions.startPermissionActivity(activity, denied.toArray(new String[0]));
                }
            }

            @Override
            public void onGranted(List<String> granted, boolean all) {
                if (all) {
                    callback.onGranted();
                }
            }
        });
    }
}
