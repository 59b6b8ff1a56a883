/*
 * Receives broadcasts and first checks API level, location permission, that Wi-Fi is enabled and
 * that airplane mode is off. When all pass, it forwards WIFI_CONNECT and WIFI_DISCONNECT intents
 * to WiFiLogService with their action and extras copied. A DATA_READ action instead asks the
 * shared WiFiLogIOManager to read "wifilogtable", with this receiver as the result listener. That
 * read happens only when BUILD_TYPE_DEVELOP equals "release". Any other action, or a failed check,
 * returns without doing anything.
 */
package jp.cyrevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartReceiver extends BroadcastReceiver implements WiFiLogInternalListener.ReadResultListener {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debugLog("StartReceiver", "start - onReceive(Context, Intent)");
        if (intent == null) {
            DebugLog.debugLog("StartReceiver", "end1 - onReceive(Context, Intent)");
            return;
        } else if (UtilCommon.checkApiLevel(context)) {
            if (!UtilSystem.isWifiEnabled(context)) {
                DebugLog.infoLog("StartReceiver", "end - Wi-Fi setting disabled - onReceive(Context, Intent)");
                return;
            } else if (UtilSystem.checkAirPlaneModeOn(context)) {
                DebugLog.infoLog("StartReceiver", "end - AirPlaneMode On - onReceive(Context, Intent)");
                return;
            } else {
                String action = intent.getAction();
                DebugLog.infoLog("StartReceiver", "action = " + action);
                if ("jp.cyrevik.WIFI_CONNECT".equals(action) || "jp.cyrevik.WIFI_DISCONNECT".equals(action)) {
                    sendStartService(context, intent);
                    DebugLog.debugLog("StartReceiver", "start service - restart");
                } else if ("jp.cyrevik.DATA_READ".equals(action) && "release".equals(UtilConstants.BUILD_TYPE_DEVELOP)) {
                    debugDataRead(context);
                }
                DebugLog.debugLog("StartReceiver", "end - onReceive(Context, Intent)");
                return;
            }
        } else {
            DebugLog.infoLog("StartReceiver", "end - API level NG - onReceive(Context, Intent)");
            return;
        }
    }

    private void sendStartService(Context context, Intent intent) {
        DebugLog.debugLog("StartReceiver", "start - sendServiceStart(Context)");
        try {
            Intent serviceIntent = new Intent(context, WiFiLogService.class);
            serviceIntent.setAction(intent.getAction());
            // putExtras copies every extra from the incoming broadcast, so the service receives
            // the same action and keys the broadcast carried.
            serviceIntent.putExtras(intent);
            context.startService(serviceIntent);
        } catch (IllegalStateException e) {
            DebugLog.debugLog("StartReceiver", "IllegalStateException");
        }
        DebugLog.debugLog("StartReceiver", "end - sendServiceStart(Context)");
    }

    private void debugDataRead(Context context) {
        // The null argument and the table name are passed straight through; results come back
        // through onReadResult on this receiver.
        WiFiLogIOManager.getWiFiLogIOManager().read(context, this, null, "wifilogtable");
    }

    @Override
    public void onReadResult(int result, WiFiLogReadLogs logs) {
    }
}
