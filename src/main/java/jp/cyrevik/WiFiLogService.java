/*
 * A started service that turns a connect or disconnect intent into one log-collection run on the
 * WiFiLogManager singleton. It stops itself when the run cannot start or when a result arrives.
 * onStartCommand registers this service as the result listener only when the manager's service
 * state is 0. onLogResult and onSendResult each call stopSelf, and onDestroy clears the manager.
 */
package jp.cyrevik;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * Wi-Fi品質ログ取得サービスクラス
 */
public class WiFiLogService extends Service implements WiFiLogInternalListener.WifiLogManagerResultListener {
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is driven only through onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.debugLog("WiFiLogService", "start - onCreate()");

        super.onCreate();

        DebugLog.debugLog("WiFiLogService", "end - onCreate()");
    }

    @Override
    public void onDestroy() {
        DebugLog.debugLog("WiFiLogService", "start - onDestroy()");
        WiFiLogManager.getInstance().clearWiFiLogManager();

        DebugLog.debugLog("WiFiLogService", "end - onDestroy()");
    }

    /**
     * ログ収集の開始
     *
     * @param intent  インテント
     * @param flags   Intentに関しての追加情報
     * @param startId 開始ID
     * @return START_STICKY または START_NOT_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debugLog("WiFiLogService", "start - onStartCommand(Intent, int, int)");

        boolean ret = false;
        String action = null;
        if(intent != null) {
            action = intent.getAction();
            DebugLog.infoLog("WiFiLogService", "action = " + action);
        }
        // A null intent, as delivered on a sticky restart, leaves action null and ends in
        // stopSelf.
        if(!TextUtils.isEmpty(action)) {
            if (action.equals("jp.cyrevik.WIFI_CONNECT") ||
                    action.equals("jp.cyrevik.WIFI_DISCONNECT")) {
                // データ送信クラスを生成
                DataWiFiLogInput dataWiFiLogInput = new DataWiFiLogInput();
                // An intent whose data setIntentData rejects also ends with START_NOT_STICKY and
                // stopSelf.
                boolean setData = dataWiFiLogInput.setIntentData(intent, action);
                if(setData == true) {
                    WiFiLogManager wiFiLogManager = WiFiLogManager.getInstance();
                    if (wiFiLogManager.getServiceState() == 0) {
                        wiFiLogManager.setResultListener(this);
                    }
                    ret = wiFiLogManager.start(getApplicationContext(), dataWiFiLogInput);
                }
            }
        }
        int retStatus;
        // START_STICKY is returned only when the manager accepted the start, so the system may
        // restart the service while a run is active.
        if (ret == false) {
            retStatus = START_NOT_STICKY;
            stopSelf();

        } else {
            retStatus = START_STICKY;
        }
        DebugLog.debugLog("WiFiLogService", "end - onStartCommand(Intent, int, int) ret = " + retStatus);
        return retStatus;
    }

    /**
     * 送信結果の通知
     *
     * @param result 結果
     */
    @Override
    public void onSendResult(boolean result) {
        DebugLog.debugLog("WiFiLogService", "start - onSendResult(boolean)");

        // Any send result, success or failure, stops the service.
        stopSelf();

        DebugLog.debugLog("WiFiLogService", "end - onSendResult(boolean)");
    }

    /**
     * ログ生成終了の結果
     *
     * @param result  成否
     * @param logType ログ取得種別
     */
    @Override
    public void onLogResult(boolean result, int logType) {
        DebugLog.debugLog("WiFiLogService", "start - onLogResult(boolean)");

        // The result and log type are not checked; the end of any run stops the service.
        stopSelf();

        DebugLog.debugLog("WiFiLogService", "end - onLogResult(boolean)");
    }
}
