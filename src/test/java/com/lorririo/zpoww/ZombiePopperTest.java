/*
 * Robolectric test of ZombiePopper's startup wiring and permission forwarding. After setup it
 * checks that the USDK listener is a USDKCallback bound to this activity, that the activity is
 * registered as current and that the Cocos2d-x writable path is its files directory. It then
 * requests the camera permission, feeds a denial back through the activity and expects the
 * listener to get a message, and finally confirms that destruction unregisters the activity.
 */
package com.lorririo.zpoww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.lorririo.usdk.USDKApi;
import com.lorririo.zpoww.usdk.USDKCallback;
import com.lorririo.zpoww.util.PermissionManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ZombiePopperTest {

    @Test
    public void startsSetsUpTheSdkAndForwardsPermissionResults() {
        ActivityController<ZombiePopper> controller = Robolectric.buildActivity(ZombiePopper.class).setup();
        ZombiePopper activity = controller.get();

        assertTrue(USDKApi.getUserListener() instanceof USDKCallback);
        assertSame(activity, USDKCallback.mainActivity);
        assertSame(activity, GlobalApplication.getCurrentActivity());
        assertEquals(activity.getFilesDir().getAbsolutePath(), Cocos2dxHelper.getCocos2dxWritablePath());

        // The manager is a static singleton that can outlive earlier activities; clearing it makes
        // getInstance create one bound to this activity.
        PermissionManager.permissionManager = null;
        // A one-element array lets the anonymous listener pass its result back to the test.
        final String[] result = new String[1];
        PermissionManager.getInstance(activity).checkPermission(activity, PermissionManager.PermissionType.CAMERA,
                new PermissionManager.OnPermissionListener() {
                    @Override
                    public void onResult(String deniedMessage) {
                        result[0] = deniedMessage;
                    }
                });
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The request code matches the one PermissionManager used for the camera, so the activity
        // hands the denial on to the listener.
        activity.onRequestPermissionsResult(PermissionManager.REQUEST_PERMISSON_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(result[0]);
        assertTrue(result[0].startsWith(activity.getString(R.string.error_check_permission_message)));

        controller.pause().stop().destroy();
        assertNotSame(activity, GlobalApplication.getCurrentActivity());
    }
}
