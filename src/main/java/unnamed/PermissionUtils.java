/*
 * Checks and requests two runtime permissions: reading phone state and writing external storage.
 * Two pairs of methods run the same checks against the SDK context: getDeniedPermissions with
 * hasAllPermissions, and getDeniedPermissionList with hasAllPermissionsCompat. requestPermissions
 * picks a pair by requestType and asks for both permissions whenever either one is missing.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static boolean hasAllPermissions() {
        List<String> deniedPermissions = getDeniedPermissions(SdkConfig.getContext());
        // A null list, from a missing context or a device below API 23, counts as all granted.
        return deniedPermissions == null || deniedPermissions.size() == 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Context context) {
        if (context == null) {
            return null;
        }
        // Below API 23 permissions are granted at install time, and Context.checkSelfPermission
        // only exists from 23, so there is nothing to report.
        if (Build.VERSION.SDK_INT < 23) {
            return null;
        }
        List<String> deniedPermissionList = new ArrayList<String>();
        // Each denied permission is added in this order; an empty list means both are granted.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return deniedPermissionList;
    }

    public static boolean hasAllPermissionsCompat() {
        List<String> deniedPermissions = getDeniedPermissionList(SdkConfig.getContext());
        return deniedPermissions == null || deniedPermissions.size() == 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissionList(Context context) {
        if (context == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return null;
        }
        List<String> deniedPermissionList = new ArrayList<String>();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return deniedPermissionList;
    }

    /**
     * android sdk 23之前不使用运行时权限
     */
    public static void requestPermissions(Activity activity, int requestType, int requestCode) {
        // requestType 2 uses the first check pair and any other value uses the compat pair. Both
        // request the full two-permission array, and the result comes back to the activity's
        // permission-result callback with requestCode. On devices below API 23 the checks report
        // all granted, so no request is made.
        if (2 == requestType) {
            if (!PermissionUtils.hasAllPermissions()) {
                // 申请权限。
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, requestCode);
            }
        } else {
            if (!PermissionUtils.hasAllPermissionsCompat()) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, requestCode);
            }
        }
    }
}
