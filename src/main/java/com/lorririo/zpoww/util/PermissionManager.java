/*
 * Wraps Android runtime permission checks for a fixed set of permissions, converting
 * PermissionType values to manifest permission strings. Callers pass an Activity or Fragment plus
 * a listener to checkPermission or checkMultiplePermission; the listener is kept in one shared
 * field, and permissions not yet granted are requested through ActivityCompat. The host must
 * forward its permission-result callback to resultPermission, which calls the stored listener with
 * an empty string when everything was granted or with a denied message otherwise. Below API 23, or
 * when nothing is missing, the listener is called at once with an empty string. Only one listener
 * is held, so each new check replaces the previous one.
 */
package com.lorririo.zpoww.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.lorririo.zpoww.R;
import com.lorririo.zpoww.common.info.NullInfo;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private Context context;

    public static PermissionManager permissionManager;

    /**
     * Lazily creates one shared instance; the context from the first call is kept for good and
     * context arguments on later calls are ignored.
     */
    public static PermissionManager getInstance(Context context) {
        if (permissionManager == null) {
            permissionManager = new PermissionManager(context);
        }
        return permissionManager;
    }

     /**
      * NONE maps to no permission: getPermissionEnumToString returns an empty string for it, and
      * the public checkPermission overloads only store the listener and request nothing.
      */
     public enum PermissionType {
        NONE,               // 없음
        PHONE_STATE,        // 폰 상태
        READ_EXTERNAL_STORAGE,  //외부 파일 읽기 권한
        WRITE_EXTERNAL_STORAGE, //외부 파일 쓰기 권한
        CAMERA,
        WRITE_APN_SETTINGS

    }

    /**
     * Reverse of getPermissionEnumToString; any string other than the five listed permissions
     * yields null.
     */
    private PermissionType getPermissionStringToEnum(String permissionString) {
        PermissionType result = null;
        if (permissionString.equals(Manifest.permission.READ_PHONE_STATE) == true) {
            result = PermissionType.PHONE_STATE;
        } else if (permissionString.equals(Manifest.permission.READ_EXTERNAL_STORAGE) == true) {
            result = PermissionType.READ_EXTERNAL_STORAGE;
        } else if (permissionString.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true) {
            result = PermissionType.WRITE_EXTERNAL_STORAGE;
        } else if (permissionString.equals(Manifest.permission.CAMERA) == true) {
            result = PermissionType.CAMERA;
        }else if (permissionString.equals(Manifest.permission.WRITE_APN_SETTINGS) == true) {
            result = PermissionType.WRITE_APN_SETTINGS;
        }
        return result;
    }

    /**
     * Any type without a case, which here is only NONE, keeps the initial empty string.
     */
    private String getPermissionEnumToString(PermissionType permissionType) {
        String result = "";
        switch (permissionType) {
            case PHONE_STATE:
                result = Manifest.permission.READ_PHONE_STATE;
                break;
            case READ_EXTERNAL_STORAGE:
                result = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            case WRITE_EXTERNAL_STORAGE:
                result = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case CAMERA:
                result = Manifest.permission.CAMERA;
                break;
            case WRITE_APN_SETTINGS:
                result = Manifest.permission.WRITE_APN_SETTINGS;
                break;
        }
        return result;
    }

    /**
     * Request codes handed to requestPermissions and read back by getDeniedMessage; code 1 covers
     * every request made by checkMultiplePermission, whatever its permissions.
     */
    public static final int REQUEST_PERMISSON_MULTIPLE = 1;
    public static final int REQUEST_PERMISSON_PHONE_STATE = 2;
    public static final int REQUEST_PERMISSON_READ_EXTERNAL_STORAGE = 3;
    public static final int REQUEST_PERMISSON_WRITE_EXTERNAL_STORAGE = 4;
    public static final int REQUEST_PERMISSON_CAMERA = 5;
    public static final int REQUEST_PERMISSON_WRITE_APN_SETTINGS = 6;
    /**
     * Listener of the most recent check call; read by resultPermission and the private
     * checkPermission overloads, and dropped by clear().
     */
    private OnPermissionListener permissionListener;

    public PermissionManager(Context context) {
        this.context = context;
    }

    /**
     * After this, a result still on its way through resultPermission reaches no listener.
     */
    public void clear() {
        this.permissionListener = null;
    }

    public interface OnPermissionListener {
        /**
         * An empty string means every requested permission is granted; any other value is the text
         * to show for a denial.
         */
        void onResult(String deniedMessage);
    }

    /**
     * Returns false when no context is held, true without any lookup below API 23, and otherwise
     * whether the system reports this permission as granted.
     */
    public boolean isGrantedPermission(PermissionType permissionType) {
        boolean result = false;
        if (NullInfo.isNull(context)) return result;
        if (isNeedRequestPermission() == false) result = true;
        else {
            if (ContextCompat.checkSelfPermission(context, getPermissionEnumToString(permissionType)) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    public void checkPermission(Activity activity, PermissionType permissionType, OnPermissionListener permissionListener) {
        // Stored before dispatch because the private overload may call the listener immediately,
        // when nothing needs requesting.
        this.permissionListener = permissionListener;
        switch (permissionType) {
            case PHONE_STATE:
                checkPermission(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSON_PHONE_STATE);
                break;
            case READ_EXTERNAL_STORAGE:
                checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSON_READ_EXTERNAL_STORAGE);
                break;
            case WRITE_EXTERNAL_STORAGE:
                checkPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSON_WRITE_EXTERNAL_STORAGE);
                break;
            case CAMERA:
                checkPermission(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSON_CAMERA);
                break;
            case WRITE_APN_SETTINGS:
                checkPermission(activity, new String[]{Manifest.permission.WRITE_APN_SETTINGS}, REQUEST_PERMISSON_WRITE_APN_SETTINGS);
                break;
        }
    }

    /**
     * Same dispatch as the Activity overload, but the request is issued through the fragment's
     * host activity.
     */
    public void checkPermission(Fragment fragment, PermissionType permissionType, OnPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        switch (permissionType) {
            case PHONE_STATE:
                checkPermission(fragment, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSON_PHONE_STATE);
                break;
            case READ_EXTERNAL_STORAGE:
                checkPermission(fragment, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSON_READ_EXTERNAL_STORAGE);
                break;
            case WRITE_EXTERNAL_STORAGE:
                checkPermission(fragment, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSON_WRITE_EXTERNAL_STORAGE);
                break;
            case CAMERA:
                checkPermission(fragment, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSON_CAMERA);
                break;
            case WRITE_APN_SETTINGS:
                checkPermission(fragment, new String[]{Manifest.permission.WRITE_APN_SETTINGS}, REQUEST_PERMISSON_WRITE_APN_SETTINGS);
                break;
        }
    }

    /**
     * A null activity returns before the listener is stored, so it is never called. All types go
     * into one request, so the listener gets one combined outcome; for example, with CAMERA
     * already granted, [CAMERA, READ_EXTERNAL_STORAGE] requests only the storage permission.
     */
    public void checkMultiplePermission(Activity activity, PermissionType[] permissions, OnPermissionListener permissionListener) {
        if (NullInfo.isNull(activity)) return;
        this.permissionListener = permissionListener;
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) permissionList.add(getPermissionEnumToString(permissions[i]));
        checkPermission(activity, permissionList.toArray(new String[permissionList.size()]), REQUEST_PERMISSON_MULTIPLE);
    }

    public void checkMultiplePermission(Fragment fragment, PermissionType[] permissions, OnPermissionListener permissionListener) {
        // The fragment must also be attached, since the private overload requests through
        // fragment.getActivity().
        if (NullInfo.isNull(fragment) || NullInfo.isNull(fragment.getActivity())) return;
        this.permissionListener = permissionListener;
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) permissionList.add(getPermissionEnumToString(permissions[i]));
        checkPermission(fragment, permissionList.toArray(new String[permissionList.size()]), REQUEST_PERMISSON_MULTIPLE);
    }

    /**
     * Null or empty arrays are only logged and the listener is not called. The requestCode is not
     * matched against a pending request; it only selects the denied message.
     */
    public void resultPermission(int requestCode, String permissions[], int[] grantResults) {
        if (NullInfo.isNull(permissions) || NullInfo.isNull(grantResults)) {
            Log.d("resultPermission 1");
        } else {
            if (permissions.length > 0 && grantResults.length > 0) {
                boolean granted = true;
                // One non-granted entry is enough: grantResults {GRANTED, DENIED} gives granted ==
                // false, so the listener receives getDeniedMessage(requestCode).
                for (int result : grantResults) if (result != PackageManager.PERMISSION_GRANTED) granted = false;
                if (NullInfo.isNull(this.permissionListener) == false) this.permissionListener.onResult(granted ? "" : getDeniedMessage(requestCode));
            } else {
                Log.d("resultPermission 2");
            }
        }
    }

    /**
     * Filters the given permissions down to those not yet granted. If none remain, the listener is
     * called at once with an empty string; otherwise the outcome arrives later through
     * resultPermission.
     */
    private void checkPermission(Activity activity, String[] permissions, int requestCode) {
        if (isNeedRequestPermission() == false) {
            if (this.permissionListener != null) this.permissionListener.onResult("");
            return;
        }
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
            } else {
                permissionList.add(permissions[i]);
            }
        }
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), requestCode);
        } else {
            if (this.permissionListener != null) this.permissionListener.onResult("");
        }
    }

    /**
     * Grant state is checked against the manager's stored context, not the fragment, and the
     * request goes through the host activity, so the result arrives in the activity's callback
     * rather than the fragment's.
     */
    private void checkPermission(Fragment fragment, String[] permissions, int requestCode) {
        if (isNeedRequestPermission() == false) {
            if (this.permissionListener != null) this.permissionListener.onResult("");
            return;
        }
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
            } else {
                permissionList.add(permissions[i]);
            }
        }
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(fragment.getActivity(), permissionList.toArray(new String[permissionList.size()]), requestCode);
        } else {
            if (this.permissionListener != null) this.permissionListener.onResult("");
        }
    }


    /**
     * Runtime permission requests exist from API 23 (M); below it, install-time grants are taken
     * as final.
     */
    private boolean isNeedRequestPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    /**
     * Each of the six known codes gives the same text, two string resources joined by a space; any
     * other code leaves the result empty.
     */
    private String getDeniedMessage(int requestCode) {
        String result = "";
        switch (requestCode) {
            case REQUEST_PERMISSON_MULTIPLE:
            case REQUEST_PERMISSON_PHONE_STATE:
            case REQUEST_PERMISSON_READ_EXTERNAL_STORAGE:
            case REQUEST_PERMISSON_WRITE_EXTERNAL_STORAGE:
            case REQUEST_PERMISSON_CAMERA:
            case REQUEST_PERMISSON_WRITE_APN_SETTINGS:
                result = new StringBuilder(context.getResources().getString(R.string.error_check_permission_message)).append(" ").append(context.getResources().getString(R.string.error_deny_permission_message)).toString();
                break;
            default:
                break;
        }
        return result;
    }

}
