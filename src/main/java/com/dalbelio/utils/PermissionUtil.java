package com.dalbelio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks. Each returns true when the permission is granted; otherwise it asks
 * for it and returns false, and the answer reaches the activity's onRequestPermissionsResult with
 * the request code of that permission.
 */
public class PermissionUtil {

    /**
     * Each code must differ from the others and from any other request code the activity handles
     * in onRequestPermissionsResult.
     */
    public static final int REQUEST_CAMERA = 4;
    public static final int REQUEST_LOCATION = 7;
    public static final int REQUEST_TEL = 8;

    public static boolean hasCameraPermission(Activity activity) {
        return check(activity, Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    public static boolean hasLocationPermission(Activity activity) {
        return check(activity, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION);
    }

    public static boolean hasTelPermission(Activity activity) {
        return check(activity, Manifest.permission.CALL_PHONE, REQUEST_TEL);
    }

    private static boolean check(Activity activity, String permission, int requestCode) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Asks again on every call while the permission is denied; once the user refuses for good,
        // the system answers at once without a dialog.
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }
}
