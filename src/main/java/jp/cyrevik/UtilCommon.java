/*
 * Answers platform questions for the package: whether logging may run, and which kind of network
 * is active. Logging may run on API 16 or higher and, from API 23, only with
 * ACCESS_COARSE_LOCATION granted. The permission path runs checkPermission, then
 * getMissingPermissions over the fixed required list, then hasPermission for each entry. Each
 * level repeats the API 23 guard, so checkSelfPermission is only reached where it exists.
 * getConnectionType reduces the active network to Wi-Fi or not.
 */
package jp.cyrevik;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

class UtilCommon {
    /**
     * This is the only permission checked at runtime; adding entries here makes
     * checkApiLevel(context) require all of them.
     */
    private static String[] sRequiredPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};

    UtilCommon() {
    }

    private static String[] getPermissionList() {
        return sRequiredPermissions;
    }

    static boolean checkApiLevel(Context context) {
        // The version result is computed first but returned only when the permission check also
        // passes, so either check failing gives false.
        boolean ret = checkApiLevel();
        if (checkPermission(context)) {
            return ret;
        }
        return false;
    }

    private static boolean checkApiLevel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private static boolean isAtLeast(int apiLevel) {
        if (apiLevel <= Build.VERSION.SDK_INT) {
            return true;
        }
        return false;
    }

    static boolean isAtLeastM() {
        return isAtLeast(Build.VERSION_CODES.M);
    }

    private static boolean checkPermission(Context context) {
        DebugLog.debugLog("UtilCommon", "start - checkPermission(context)");
        // Below API 23 permissions are granted at install time, so the runtime check is skipped
        // and treated as passed.
        if (!isAtLeastM()) {
            DebugLog.debugLog("UtilCommon", "end - api level small - checkPermission(context)");
            return true;
        } else if (getMissingPermissions(context, getPermissionList()).length == 0) {
            DebugLog.debugLog("UtilCommon", "end - all permission granted - checkPermission(context)");
            return true;
        } else {
            DebugLog.debugLog("UtilCommon", "end - permission denied - checkPermission(context)");
            return false;
        }
    }

    private static String[] getMissingPermissions(Context context, String[] permissions) {
        DebugLog.debugLog("UtilCommon", "start - getMissingPermissions(Context, String[])");
        if (isAtLeastM()) {
            List<String> missingPermissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) {
                    missingPermissionList.add(permission);
                }
            }
            // Copies the collected names into an exactly sized array, which is empty when every
            // permission is granted.
            String[] missingPermissions = new String[missingPermissionList.size()];
            missingPermissionList.toArray(missingPermissions);
            DebugLog.debugLog("UtilCommon", "end - getMissingPermissions(Context, String[])");
            return missingPermissions;
        }
        DebugLog.debugLog("UtilCommon", "end - api level small - getMissingPermissions(Context, String[])");
        return new String[0];
    }

    private static boolean hasPermission(Context context, String permission) {
        boolean checkRet = true;
        DebugLog.debugLog("UtilCommon", "start - judgePermission(Context, String)");
        if (isAtLeastM()) {
            // Context.checkSelfPermission exists only from API 23, which the guard above ensures.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                checkRet = false;
            }
            DebugLog.debugLog("UtilCommon", "end - judgePermission(Context, String) permission = " + permission + " checkRet = " + checkRet);
            return checkRet;
        }
        DebugLog.debugLog("UtilCommon", "end api level small - hasPermission(Context, String)");
        return true;
    }

    static int getConnectionType(Context context) {
        DebugLog.debugLog("UtilCommon", "start - getConnectionType(Context)");
        // 1 means Wi-Fi and 2 means anything else: mobile, WiMAX, a network that is not connected,
        // or none at all. Example: an active mobile connection makes getNetworkInfo return {0, 0},
        // 0 differs from 1, so ret becomes 2.
        int ret = 1;
        if (1 != getNetworkInfo(context)[0]) {
            ret = 2;
        }
        DebugLog.debugLog("UtilCommon", "end - getConnectionType(Context) ret = " + ret);
        return ret;
    }

    /**
     * Returns {kind, cellular subtype}. Kind is 0 for mobile, 1 for Wi-Fi, 2 for WiMAX, and -1 for
     * no network, not connected, or any other type. The subtype is left 0: reading it needs
     * READ_PHONE_STATE, which the app does not hold, and nothing uses it.
     */
    private static int[] getNetworkInfo(Context context) {
        DebugLog.debugLog("UtilCommon", "start - getNetworkInfo(Context)");
        // Starting at kind -1 means every path that finds no matching connected type returns the
        // array unchanged.
        int[] type_array = new int[]{-1, 0};
        NetworkInfo networkinfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkinfo == null) {
            DebugLog.infoLog("UtilCommon", "NetworkInfo null");
            DebugLog.debugLog("UtilCommon", "end1 - getNetworkInfo(Context)");
            return type_array;
        }
        DebugLog.infoLog("UtilCommon", "NetworkInfo getType = " + networkinfo.getType());
        // A network that is present but not connected keeps kind -1, even though its type was
        // logged just above.
        if (networkinfo.isConnected()) {
            if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                type_array[0] = 0;
            } else if (ConnectivityManager.TYPE_WIFI == networkinfo.getType()) {
                type_array[0] = 1;
            } else if (ConnectivityManager.TYPE_WIMAX == networkinfo.getType()) {
                type_array[0] = 2;
            }
        }
        DebugLog.infoLog("UtilCommon", "end - getNetworkInfo(Context) type=" + type_array[0] + " cellular=" + type_array[1]);
        return type_array;
    }
}
