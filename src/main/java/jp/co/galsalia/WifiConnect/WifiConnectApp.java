/*
 * Application object that gives static access to itself, its context and the default
 * SharedPreferences, checks and requests the location permissions, and counts activity lifecycle
 * events. onCreate stores the instance and registers the object as its own lifecycle callback, so
 * the start and stop counters follow the activities started after it. When a stop leaves no more
 * starts than stops, the service stored through setService is told that the app went to the
 * background.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class WifiConnectApp extends Application implements android.app.Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate; the static helpers read it.
     */
    private static WifiConnectApp instance;
    private static int pausedCount;
    private static int resumedCount;
    private static SharedPreferences sharedPrefs;
    /**
     * These counters only grow; starts minus stops is the number of activities started and not yet
     * stopped.
     */
    private static int startedCount;
    private static int stoppedCount;
    private WifiConnectService service;

    /**
     * Coarse and fine location always, plus background location when asked for on Android 10 (Q)
     * or later, where that permission exists.
     */
    public static final String[] getRequiredPermissions(boolean background) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        if (background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    static String getAppPackageName() {
        return instance.getPackageName();
    }

    static SharedPreferences getDefaultPrefs() {
        // Cached after the first call, so later callers share one instance.
        if (sharedPrefs != null) {
            return sharedPrefs;
        }
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        return sharedPrefs;
    }

    static Context getAppContext() {
        if (instance == null) {
            return getAppContext().getApplicationContext();
        }
        return instance.getApplicationContext();
    }

    /**
     * True while starts outnumber stops, e.g. A started, A paused, B started, A stopped gives 2 > 1.
     */
    static boolean isInForeground() {
        return startedCount > stoppedCount;
    }

    public static boolean isPermissionPermanentlyDenied(AppCompatActivity activity) {
        // Returns false before Android 6 or while TRY_REQUEST_PERMISSION is not true; only after
        // that flag is stored as true are the rationale answers consulted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !getDefaultPrefs().getBoolean("TRY_REQUEST_PERMISSION", false)) {
            return false;
        }
        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (String perm : getRequiredPermissions(true)) {
            // A single permission for which the framework gives no rationale is enough to return
            // true.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                deniedPermissions.add(perm);
            }
        }
        if (!deniedPermissions.isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean hasLocationPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        ArrayList<String> neededPermissions = new ArrayList<>();
        // The background permission is included, so on Android 10 and later foreground-only grants
        // still return false.
        for (String perm : getRequiredPermissions(true)) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                neededPermissions.add(perm);
            }
        }
        if (neededPermissions.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when every given permission is already granted. A requestCode of 0 or less
     * makes this a pure check; otherwise the missing permissions are requested, and the answer
     * arrives in the activity's onRequestPermissionsResult with that code.
     */
    static boolean requestPermissionsIfNeeded(AppCompatActivity activity, int requestCode, String[] variablePermissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        ArrayList<String> perms = new ArrayList<>();
        for (String perm : variablePermissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                perms.add(perm);
            }
        }
        if (perms.isEmpty()) {
            return true;
        }
        if (requestCode <= 0) {
            return false;
        }
        activity.requestPermissions(perms.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Stores the service that onActivityStopped notifies; passing null stops the notifications.
     */
    void setService(WifiConnectService service) {
        this.service = service;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    public void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        // notify the service once no activity of the app is in the foreground
        // (次の画面は前の画面が止まる前に開始されるので、画面の切り替えでは通知しません)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isInForeground()) {
            // Until a service is set, the event is dropped.
            if (service != null) {
                service.onAppBackground();
            }
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Registering here means that activities started afterwards are counted.
     */
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        WifiConnectNotify.createChannels(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // is_restricted is written only on Android 11 (R) and later, and apply saves it
        // asynchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            prefs.edit().putBoolean("is_restricted", true).apply();
        }
    }
}
