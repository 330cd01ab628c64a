package com.calrezo.dzxc.asix.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private static void answer(FragmentActivity a, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (grant) shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The system's own delivery path (it also ends the pending request).
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callsBackOnlyWhenEveryPermissionIsGranted() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicInteger granted = new AtomicInteger();
        PermissionUtils.requestPermissions(a, granted::incrementAndGet, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        answer(a, false);
        assertEquals(0, granted.get());
        // Denied with no rationale left: the system will not ask again, so the settings page opens.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        PermissionUtils.requestPermissions(a, granted::incrementAndGet, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        answer(a, true);
        assertEquals(1, granted.get());
        // Already held: no dialog, the callback runs at once.
        PermissionUtils.requestPermissions(a, granted::incrementAndGet, Manifest.permission.CAMERA);
        assertEquals(2, granted.get());
    }
}
