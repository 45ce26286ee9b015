/*
 * Checks how PermissionManager answers permission checks for an activity or a fragment.
 * Permissions that are already granted are reported at once with an empty message. Missing ones
 * are requested from the activity with a request code for each kind, and resultPermission later
 * turns the user's answer into the listener call. The manager is a static singleton, so setUp
 * clears it and builds a fresh one for each test's new activity. The listener stores its argument
 * in result: null means it was not called yet, an empty string means all were granted, and any
 * other text means something was denied.
 */
package com.lorririo.zpoww.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.lorririo.zpoww.ZombiePopper;
import com.lorririo.zpoww.util.PermissionManager.PermissionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private Activity activity;
    private PermissionManager manager;
    private String result;
    private final PermissionManager.OnPermissionListener listener = new PermissionManager.OnPermissionListener() {
        @Override
        public void onResult(String deniedMessage) {
            result = deniedMessage;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ZombiePopper.class).setup().get();
        // Without this reset, the singleton from an earlier test would still hold that test's
        // activity.
        PermissionManager.permissionManager = null;
        manager = PermissionManager.getInstance(activity);
    }

    @Test
    public void grantedPermissionAnswersAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(manager.isGrantedPermission(PermissionType.PHONE_STATE));
        assertFalse(manager.isGrantedPermission(PermissionType.CAMERA));
        // Everything needed is granted, so no system request is made and the listener gets an
        // empty message straight away.
        manager.checkPermission(activity, PermissionType.PHONE_STATE, listener);
        assertEquals("", result);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void multipleRequestsOnlyWhatIsMissing() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        manager.checkMultiplePermission(activity,
                new PermissionType[]{PermissionType.CAMERA, PermissionType.WRITE_EXTERNAL_STORAGE}, listener);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionManager.REQUEST_PERMISSON_MULTIPLE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The listener is not called until the user answers.
        assertNull(result);

        // An answer with no permissions and no results leaves the listener uncalled.
        manager.resultPermission(request.requestCode, new String[0], new int[0]);
        assertNull(result);
        // A result of -1, which is not PERMISSION_GRANTED, yields a non-empty denial message.
        manager.resultPermission(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertTrue(result.length() > 0);
        // Granting the same permission yields the empty message.
        manager.resultPermission(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("", result);
    }

    @Test
    public void fragmentRequestsThroughItsActivity() {
        Fragment fragment = new Fragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // A fragment's request goes through the activity it is attached to, using the code for
        // reading external storage.
        manager.checkPermission(fragment, PermissionType.READ_EXTERNAL_STORAGE, listener);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionManager.REQUEST_PERMISSON_READ_EXTERNAL_STORAGE, request.requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_APN_SETTINGS);
        // Both permissions are granted, so the listener is called at once with an empty message
        // and no request is made.
        manager.checkMultiplePermission(fragment, new PermissionType[]{PermissionType.CAMERA, PermissionType.WRITE_APN_SETTINGS}, listener);
        assertEquals("", result);
    }
}
