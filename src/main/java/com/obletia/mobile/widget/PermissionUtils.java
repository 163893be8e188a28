/*
 * Maps each request code to one permission and reports a grant through PermissionGrant. The grant
 * comes at once when the permission is already held, or later when the activity passes the
 * system's answer to requestPermissionsResult. Codes with no mapping are ignored in both steps.
 */
package com.obletia.mobile.widget;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.obletia.mobile.R;

/**
 * Runtime permissions by request code: 4 is the camera, 7 is reading external storage (gallery).
 */
public class PermissionUtils {

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Any code other than 4 or 7 maps to null.
     */
    private static String getPermission(int requestCode) {
        switch (requestCode) {
            case 4:
                return Manifest.permission.CAMERA;
            case 7:
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            default:
                return null;
        }
    }

    /**
     * Calls grant at once when the permission is already held; otherwise asks for it, and the
     * answer comes back through requestPermissionsResult.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        String permission = getPermission(requestCode);
        if (permission == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        } else {
            // For the callback to run, the activity must forward onRequestPermissionsResult to
            // requestPermissionsResult with the same code and a grant.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        if (getPermission(requestCode) == null) {
            return;
        }
        // Only the first result is read, since one permission is requested at a time; an empty
        // result counts as a denial and shows the toast.
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        } else {
            Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
