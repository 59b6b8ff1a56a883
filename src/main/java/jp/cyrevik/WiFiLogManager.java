/*
 * Decides when to collect Wi-Fi logs and when to send the stored ones, and keeps one shared
 * instance so that only one collector of each kind and one sender run at a time. start reads the
 * settings, clears the log database when the stored log version changes, stamps the input with the
 * current time and resets the daily counters on a new day. A connect input that passes
 * isWiFiQualityStart is retyped as a quality log and handed to WiFiLogQuality; any other input is
 * written to the database on a HandlerThread. The collector reports back through onLogResult,
 * which starts WiFiLogSendManager once no collector is left; onSendResult then releases the
 * sender. mManagerState records the phase (0 idle, 1 collecting, 48 sending).
 */
package jp.cyrevik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the result listener of its own collectors and sender, then passes their results on to
 * mResultListener.
 */
class WiFiLogManager implements WiFiLogInternalListener.WifiLogManagerResultListener {
    /**
     * Read fresh on every start and reused by onLogResult when it starts sending; null until start
     * has run once.
     */
    private WiFiLogParameter mParam;

    /**
     * Guards only the assignment of mResultListener and the calls made through it.
     */
    private final Object objLock = new Object();
    /**
     * Set to 1 when a collector starts and to 48 when the sender starts; set back to 0 by the
     * callbacks and by clearWiFiLogManager.
     */
    private int mManagerState;

    private WiFiLogInternalListener.WifiLogManagerResultListener mResultListener;
    private WiFiLogSendManager mWiFiLogSendManager;


    /**
     * Non-null exactly while a connect or disconnect log is being written, and serves as the busy
     * flag for that kind of log.
     */
    private HandlerThread mWiFiThread = null;
    /**
     * Kept from start because onLogResult gets no Context but still needs one to start sending.
     */
    private Context mContext;

    /**
     * Non-null while a quality log is being collected; while it is set, isWiFiQualityStart refuses
     * a second one.
     */
    private WiFiLogQuality mWiFiLogQuality;

    /**
     * Private, so WiFiLogManagerHolder holds the only instance.
     */
    private WiFiLogManager() {
        DebugLog.debugLog("WiFiLogManager", "start - WiFiLogManager()");
        mManagerState = 0;
        DebugLog.debugLog("WiFiLogManager", "end - WiFiLogManager()");
    }

    /**
     * The instance is built when WiFiLogManagerHolder is first initialised, which happens on the
     * first call here.
     */
    static synchronized WiFiLogManager getInstance() {
        DebugLog.debugLog("WiFiLogManager", "getInstance");

        return WiFiLogManagerHolder.INSTANCE;
    }


    /**
     * 【概要】
     * Wi-Fiログ取得処理を開始します。
     * ログ送信中に本APIが呼ばれた場合は無視して処理を終了します。
     *
     * @return true :Wi-Fiログ取得処理開始成功
     * false:Wi-Fiログ取得処理開始失敗
     */
    boolean start(Context context, DataWiFiLogInput logInput) {
        DebugLog.debugLog("WiFiLogManager", "start - start()");

        mContext = context;

        // Wi-Fiログ収集パラメータを読み出す
        WiFiLogSetting setting = new WiFiLogSetting();
        // The settings file is read again on each call, so a changed file takes effect on the next
        // start.
        setting.readSettingFile(mContext);
        mParam = setting.getWiFiLogParameter();

        // バージョンチェック
        final int LOG_VERSION_BEFORE = UtilSharedPreferences.getLogVersion(context);
        // A stored value of -1 only records the current version. Any other stored value that
        // differs deletes the log database first, so logs kept under the old version are dropped.
        if (LOG_VERSION_BEFORE != -1) {
            if (LOG_VERSION_BEFORE != UtilConstants.LOG_VERSION) {
                WiFiLogIOManager.getWiFiLogIOManager().deleteDatabase(context);
                UtilSharedPreferences.setLogVersion(context, UtilConstants.LOG_VERSION);
            }
        } else {
            UtilSharedPreferences.setLogVersion(context, UtilConstants.LOG_VERSION);
        }

        String dateTimeTenths = UtilSystem.getCurrentDateTimeTenths();
        // An empty time string skips the stamping and the daily reset. A string of 10 or more
        // characters gives its first 8 characters as the date and the next 2 as the time field.
        if (!TextUtils.isEmpty(dateTimeTenths)) {
            logInput.setCommunicationStartTime(dateTimeTenths);
            if (dateTimeTenths.length() >= 10) {
                logInput.setDate(dateTimeTenths.substring(0, 8));
                logInput.setTime(dateTimeTenths.substring(8, 10));

                // 新しい日のログが来た場合、SharedPreferenceに保存されたカウントをクリアする。

                final int nowDate = Integer.parseInt(logInput.getDate());
                final int logCollectionDate = UtilSharedPreferences.getLogCollectionDate(context);
                if (nowDate != logCollectionDate) {
                    UtilSharedPreferences.setLogCollectionDate(context, nowDate);
                    clearLogCount(context);
                }
            }
        }

        // 送信中にログ取得を実行しない
        if (mManagerState == 48) {
            DebugLog.infoLog("WiFiLogManager", "ログ送信中");
            DebugLog.debugLog("WiFiLogManager", "end - start()");
            return true;
        }

        // Wi-Fi接続/切断 or Wi-Fi体感ログか
        boolean logStartFlg;
        // Only connect inputs (type 0) are checked for a quality log, because && skips
        // isWiFiQualityStart for every other type. A match is retyped to 2 and goes to
        // WiFiLogQuality instead of being written as a connect log.
        if (logInput.getLogType() == 0 &&
                isWiFiQualityStart(context, logInput, mParam)) {
            logInput.setLogType(2);
            logInput.setBacklightState(1);
            if (mWiFiLogQuality == null) {
                mManagerState = 1;
                mWiFiLogQuality = new WiFiLogQuality(context, logInput, mParam);
                // The listener is set before startWiFiLogQuality so that the result reaches
                // onLogResult.
                mWiFiLogQuality.setResultListener(this);
                mWiFiLogQuality.startWiFiLogQuality();
                logStartFlg = true;
            } else {
                logStartFlg = false;
            }
        } else {
            // Returns false when a connect or disconnect log is already being written, or when the
            // worker looper cannot be obtained.
            logStartFlg = createASyncWiFiLog(context, mParam, logInput);
        }

        // Sending is tried only when nothing was started and the manager is idle, and only that
        // attempt can make start return false. For example, if collection is refused while state
        // is 1, start still returns true.
        boolean sendLogStartFlg = true;
        if (!logStartFlg) {
            if (mManagerState == 0) {
                // ログ送信の非同期スレッドを起動する
                sendLogStartFlg = startWiFiLogSendManager(context, mParam);
            } else {
                DebugLog.infoLog("WiFiLogManager", "ログ送信不可：処理動作中");
            }
        }

        DebugLog.debugLog("WiFiLogManager", "end - start()");

        return sendLogStartFlg;

    }


    /**
     * Replaced under objLock, the same lock the worker-thread callbacks take before they call the
     * listener.
     */
    void setResultListener(WiFiLogInternalListener.WifiLogManagerResultListener listener) {
        synchronized (objLock) {
            mResultListener = listener;
        }
    }

    /**
     * サービスの状態（動作中か否か）を取得します。
     * 【返値】
     * int ： サービス状態
     * 　　　　0：サービス動作中ではない、1：ログ取得中、48：ログ送信中
     */
    int getServiceState() {
        // Only the debug text depends on the state. The raw value is returned, including values
        // other than 0, 1 and 48.
        final String TAG_STATE = "mManagerState = ";

        String logTag = TAG_STATE;
        switch (mManagerState) {
            case 0:
                logTag = TAG_STATE + "manager state none";
                break;
            case 1:
                logTag = TAG_STATE + "manager state collection";
                break;
            case 48:
                logTag = TAG_STATE + "manager state send log";
                break;
        }
        DebugLog.debugLog("WiFiLogManager", logTag);

        return mManagerState;
    }

    /**
     * ログ送信時の非同期処理結果をコールバックします。
     * 【返値】
     * なし
     */
    @Override
    public void onSendResult(boolean result) {
        DebugLog.debugLog("WiFiLogManager", "start - onSendResult()");

        // 送信終了、クリア
        clearWiFiLogSendManager();

        mManagerState = 0;
        synchronized (objLock) {
            mResultListener.onSendResult(result);
        }

        DebugLog.debugLog("WiFiLogManager", "end - onSendResult()");
    }

    @Override
    public void onLogResult(boolean result, int logType) {
        DebugLog.debugLog("WiFiLogManager", "start - onLogResult()");
        DebugLog.infoLog("WiFiLogManager", "ログ収集完了");

        if (logType == 2) {
            clearWiFiLogQuality();

            if (mWiFiThread == null) {
                mManagerState = 0;
            }

        } else {
            if (mWiFiLogQuality == null) {
                mManagerState = 0;
            }
        }

        // If sending starts, the listener does not get this log result; it gets onSendResult
        // later. If the state is still 1, nothing is forwarded at all.
        if (mManagerState == 0) {
            boolean sendLogStartFlg = startWiFiLogSendManager(mContext, mParam);

            if (!sendLogStartFlg) {
                synchronized (objLock) {
                    mResultListener.onLogResult(result, logType);
                }
            }
        }

        DebugLog.debugLog("WiFiLogManager", "end - onLogResult()");
    }

    /**
     * Runs the checks in order and returns false at the first one that fails: no quality log
     * running, L3 result "0", the BSSID, the SSID list, the daily limit, the minimum interval, a
     * Wi-Fi connection, a lit screen, no Doze and no app standby.
     */
    private boolean isWiFiQualityStart(Context context, DataWiFiLogInput logInput, WiFiLogParameter param) {
        DebugLog.debugLog("WiFiLogManager", "start - isWiFiQualityStart()");
        final WifiManager wifiManager;
        int connectType;

        if (mWiFiLogQuality != null) {
            DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi体感ログ収集不可：Wi-Fi体感ログ収集中 - isWiFiQualityStart()");
            return false;
        }

        // L3認証結果判定
        String l3AuthResult = logInput.getL3AuthResult();
        // Only the exact string "0" passes; a null or any other value refuses the quality log.
        if ((l3AuthResult == null)
                || !l3AuthResult.equals("0")) {
            DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi体感ログ収集不可：L3認証結果NG - isWiFiQualityStart()");
            return false;
        }

        // ActiveAPのBSSIDチェック
        wifiManager = ((WifiManager) (context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE)));

        if (wifiManager == null) {
            DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi体感ログ収集不可：WifiManager取得NG - isWiFiQualityStart()");
            return false;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        { // BSSID
            String intentBssid;
            String wifiBssid;
            wifiBssid = wifiInfo.getBSSID();
            intentBssid = logInput.getActiveAPBSSID();
            DebugLog.infoLog("WiFiLogManager", "bssid=" + wifiBssid);
            DebugLog.infoLog("WiFiLogManager", "intent bssid=" + intentBssid);
            // The input's BSSID must equal the BSSID of the current connection exactly; a null
            // input BSSID fails.
            if (intentBssid == null || !intentBssid.equals(wifiBssid)) {
                DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi体感ログ収集不可：BSSID不一致 - isWiFiQualityStart()");
                return false;
            }
        }

        // SSIDチェック
        {
            String wifiSsid;
            wifiSsid = wifiInfo.getSSID();
            DebugLog.infoLog("WiFiLogManager", "ssid=" + wifiSsid);
            boolean equals = false;
            // WifiInfo may return the SSID in double quotes, so a target "MyNet" matches both
            // MyNet and "MyNet". An empty mTargetSSID matches nothing, so no quality log is ever
            // started.
            for (String targetElement : param.mTargetSSID) {
                if (wifiSsid.equals(targetElement) || wifiSsid.equals("\"" + targetElement + "\"")) {
                    equals = true;
                    break;
                }
            }
            if (!equals) {
                DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi体感ログ収集不可：SSID エラー - isWiFiQualityStart()");
                return false;
            }
        }

        // 1日のログ上限判定
        int dailyLogCnt = UtilSharedPreferences.getLogCountWifiQuality(context);
        // The counter is only read here; clearLogCount sets it back to zero on a new day. With the
        // default limit of 20, the check fails once the stored count reaches 20.
        if (dailyLogCnt >= param.mDailyMaxQualityLogCount) {
            DebugLog.debugLog("WiFiLogManager", "wifi quality daily log cnt:" + dailyLogCnt + ",daily log max cnt:"
                    + param.mDailyMaxQualityLogCount);
            DebugLog.infoLog("WiFiLogManager", "1日のWi-Fi体感ログ収集済件数 = " + dailyLogCnt);
            DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi体感ログ収集不可：1日のWi-Fi体感ログ収集件数到達済み - isWiFiQualityStart()");
            return false;
        }

        // ログ収集判定
        // 最小間隔時間判定
        long nextCollectionTime = UtilSharedPreferences.getWifiQualityCollectionTime(context) + (param.mQualityLogSpan * 1000);
        if (nextCollectionTime != 0) {
            StringBuilder SBuilder = new StringBuilder();
            SBuilder.append("Wi-Fi体感ログ収集可能時刻 ：");
            SBuilder.append(UtilSystem.getReadableDateTime(nextCollectionTime + (param.mQualityLogSpan * 1000)));
            DebugLog.infoLog("WiFiLogManager", SBuilder.toString());
        }
        if (nextCollectionTime > System.currentTimeMillis()) {
            DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi体感ログ収集不可：最小間隔時間未経過 - isWiFiQualityStart()");
            return false;
        }

        // Wi-Fi接続中判定
        connectType = UtilCommon.getConnectionType(context);
        // Besides being linked to the expected BSSID, the active connection type must also be
        // Wi-Fi.
        if (connectType != ConnectivityManager.TYPE_WIFI) {
            DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi体感ログ収集不可：Wi-Fi非接続中 - isWiFiQualityStart()");
            return false;
        }

        // backlight状態判定
        if (!UtilSystem.isInteractive(context)) {
            DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi体感ログ収集不可：画面消灯中 - isWiFiQualityStart()");
            return false;
        }

        // 端末状態判定
        // ドーズ状態判定
        if (UtilSystem.isDozeMode(context)) {
            DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi体感ログ収集不可：Doze中 - isWiFiQualityStart()");
            return false;
        }

        // スタンバイ状態判定
        if (UtilSystem.isAppStandby(context)) {
            DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi体感ログ収集不可：AppStandby中 - isWiFiQualityStart()");
            return false;
        }

        DebugLog.debugLog("WiFiLogManager", "end1 - isWiFiQualityStart()");
        return true;// Wi-Fi体感ログ収集開始
    }


    /**
     * Allows one connect or disconnect log at a time, with mWiFiThread as the guard. It starts a
     * HandlerThread and posts the input to it, and the write and the callback then run on that
     * thread.
     */
    private boolean createASyncWiFiLog(final Context context, final WiFiLogParameter param, final DataWiFiLogInput logInput) {
        DebugLog.debugLog("WiFiLogManager", "start - createASyncWiFiLog(DataWiFiLogInput)");

        if (mWiFiThread != null) {
            DebugLog.debugLog("WiFiLogManager", "end2 - createASyncWiFiLog(DataWiFiLogInput)");
            DebugLog.infoLog("WiFiLogManager", "end - ログ収集不可：Wi-Fi接続 or 切断ログ 収集中 - createASyncWiFiLog(DataWiFiLogInput)");
            return false;
        }

        {
            // Runs on the caller's thread before the worker exists, so the input already holds
            // this data when it is handed over.
            logInput.setTerminalParamVerData(context, param);
        }

        mWiFiThread = new HandlerThread("WiFi exit connect");
        mWiFiThread.start();

        // getLooper waits until the thread has prepared its looper. If it returns null, the thread
        // is discarded and the state is left as it was.
        Looper servicelooper = mWiFiThread.getLooper();
        if (servicelooper == null) {
            clearWiFiThread();
            DebugLog.debugLog("WiFiLogManager", "end3 - createASyncWiFiLog(DataWiFiLogInput)");
            return false;
        }

        // Set only once the worker is sure to run, so a failed start does not leave the manager
        // stuck in state 1.
        mManagerState = 1;

        // Runs on the worker thread. The thread is quit before the callback, so onLogResult sees
        // mWiFiThread as null.
        Handler threadHandler = new Handler(servicelooper) {
            @Override
            public void handleMessage(Message msg) {
                DebugLog.infoLog("WiFiLogManager", "ログ保存開始 createASyncWiFiLog(DataWiFiLogInput)");

                DataWiFiLogInput dataWiFiLogInput = (DataWiFiLogInput) msg.obj;

                // Returns false when the daily limit for the type is reached or the type is
                // neither 0 nor 1. The callback is made either way.
                boolean createLogResult = createWifiLog(context, param, dataWiFiLogInput);
                clearWiFiThread();

                // コールバック
                onLogResult(createLogResult, dataWiFiLogInput.getLogType());
            }
        };

        Message msg = threadHandler.obtainMessage();
        // The worker receives this same input object, not a copy.
        msg.obj = logInput;
        threadHandler.sendMessage(msg);

        DebugLog.debugLog("WiFiLogManager", "end - createASyncWiFiLog(intent)");

        return true;
    }

    /**
     * 【概要】
     * Wi-Fiログを作成する
     * ローカルＤＢに書き込む
     */
    private boolean createWifiLog(Context context, WiFiLogParameter param, DataWiFiLogInput logInput) {
        DebugLog.debugLog("WiFiLogManager", "start - createWifiLog(Intent)");


        // ログ取得日時を決定
        final WiFiLogInfo wiFiLogInfo = new WiFiLogInfo();
        wiFiLogInfo.curTime = System.currentTimeMillis();

        final Calendar calendar = Calendar.getInstance();
        final Date date = new Date(wiFiLogInfo.curTime);
        calendar.setTimeInMillis(wiFiLogInfo.curTime);
        final int milliSecond = calendar.get(Calendar.MILLISECOND);

        SimpleDateFormat date_mmString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        // Only the first digit of the millisecond value is used as the tenths digit. For 357 ms
        // this gives 3, but for 57 ms the first digit would be 5, so values below 100 get 0
        // explicitly.
        if (milliSecond < 100) {
            wiFiLogInfo.curTimeStr = date_mmString.format(date) + '0';
        } else {
            wiFiLogInfo.curTimeStr = date_mmString.format(date) + Integer.toString(milliSecond).substring(0, 1);
        }

        //---------------------------
        // ログデータ取得
        //---------------------------
        WiFiApInfo wiFiApInfo = new WiFiApInfo(context);
        // The access point data from the scan is put into the input before it is written, so it is
        // stored along with the log.
        wiFiApInfo.setWiFiApInfo(UtilSystem.getApScanResult(context), logInput);

        boolean ret = createLog(context, param, logInput);

        DebugLog.debugLog("WiFiLogManager", "end - createWifiLog(Intent)");
        return ret;
    }

    /**
     * 【概要】
     * １）ログ収集可能状態か判断。ログをＤＢに保存する
     *
     * @return true：成功、false：失敗
     */
    private synchronized boolean createLog(Context context,
                                           WiFiLogParameter param, DataWiFiLogInput logInput) {
        DebugLog.debugLog("WiFiLogManager", "start - createLog()");

        boolean result = false;
        if (logInput.getLogType() == 0) {

            int dailyLogCnt = UtilSharedPreferences.getLogCountWifiConnect(context);
            if (dailyLogCnt >= param.mDailyMaxConnectLogCount) {
                DebugLog.infoLog("WiFiLogManager", "1日のWi-Fi接続ログ収集済件数 = " + dailyLogCnt);
                DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi接続ログ収集不可：1日のWi-Fi接続ログ収集件数到達済み - createLog()");
                return result;
            }

            UtilSharedPreferences.setLogCountWifiConnect(context, ++dailyLogCnt);
            DebugLog.infoLog("WiFiLogManager", "1日のWi-Fi接続ログ収集件数 = " + dailyLogCnt);
        } else if (logInput.getLogType() == 1) {

            int dailyLogCnt = UtilSharedPreferences.getLogCountWifiDisconnect(context);
            if (dailyLogCnt >= param.mDailyMaxDisconnectLogCount) {
                DebugLog.infoLog("WiFiLogManager", "1日のWi-Fi切断ログ収集件数到達済件数 = " + dailyLogCnt);
                DebugLog.infoLog("WiFiLogManager", "end - Wi-Fi切断ログ収集不可：1日のWi-Fi切断ログ収集件数到達済み - createLog()");
                return result;
            }

            UtilSharedPreferences.setLogCountWifiDisconnect(context, ++dailyLogCnt);
            DebugLog.infoLog("WiFiLogManager", "1日のWi-Fi切断ログ収集件数到達件数 = " + dailyLogCnt);
        } else {
            DebugLog.debugLog("WiFiLogManager", "end - createLog() - LogType = " + logInput.getLogType());
            return result;
        }

        // The end time is taken just before the database write, after the access point data was
        // collected.
        logInput.setCommunicationEndTime(UtilSystem.getCurrentDateTimeTenths());

        // ログＤＢに書き込む
        WiFiLogIOManager.getWiFiLogIOManager().write(context, logInput, param);

        result = true;
        DebugLog.debugLog("WiFiLogManager", "end - createLog()");
        return result;
    }

    /**
     * Starts the sender only when none is running, Wi-Fi is connected, the send time has come and
     * the device is in neither app standby nor Doze. It returns whether the sender was started.
     */
    private synchronized boolean startWiFiLogSendManager(Context context, WiFiLogParameter param) {
        DebugLog.debugLog("WiFiLogManager", "start - startWiFiLogSendManager(Context)");

        if (mWiFiLogSendManager != null) {
            DebugLog.infoLog("WiFiLogManager", "end - ログ送信不可：ログ送信中 - startWiFiLogSendManager(Context)");
            return false;
        }

        // Wi-Fi接続中判定
        if (UtilCommon.getConnectionType(context) != ConnectivityManager.TYPE_WIFI) {
            DebugLog.infoLog("WiFiLogManager", "end - ログ送信不可 Wi-Fi非接続中 - startWiFiLogSendManager(Context)");
            return false;
        }

        // 最小送信間隔時間判定
        if (param.mSendLogSpan == 0) {
            // A stored value of 0 counts as no limit. Otherwise sending waits until the current
            // time reaches this value.
            long nextSendTime = UtilSharedPreferences.getLogSendNextTime(context);

            StringBuilder SBuilder = new StringBuilder();
            SBuilder.append("次回ログ送信可能時刻：");
            SBuilder.append(UtilSystem.getReadableDateTime(nextSendTime));
            DebugLog.infoLog("WiFiLogManager", SBuilder.toString());
            if (nextSendTime != 0 && System.currentTimeMillis() < nextSendTime) {
                DebugLog.infoLog("WiFiLogManager", "end - ログ送信不可 前回ログ送信から規定時間未経過 - startWiFiLogSendManager(Context)");
                return false;
            }
        } else {
            // 送信間隔が0以外の場合は送信可能時刻による判定をスキップする
            DebugLog.infoLog("WiFiLogManager", "[デバック機能ON]ログ収集完了後、常にログ送信実施");
        }

        // スタンバイ状態判定
        if (UtilSystem.isAppStandby(context)) {
            DebugLog.infoLog("WiFiLogManager", "end - ログ送信不可 AppStandby中 - startWiFiLogSendManager(Context)");
            return false;
        }

        // ドーズ状態判定
        if (UtilSystem.isDozeMode(context)) {
            DebugLog.infoLog("WiFiLogManager", "end - ログ送信不可 Dozeモード中 - startWiFiLogSendManager(Context)");
            return false;
        }

        if (mWiFiLogSendManager == null) {
            DebugLog.infoLog("WiFiLogManager", "end - ログ送信 開始 - startWiFiLogSendManager(Context)");
            // The state is set to 48 before the sender starts, so the 0 that onSendResult writes
            // cannot be overwritten by this line afterwards.
            mManagerState = 48;
            mWiFiLogSendManager = new WiFiLogSendManager(context);
            // The listener is attached before start so that the result reaches onSendResult.
            mWiFiLogSendManager.setResultListener(this);
            mWiFiLogSendManager.start();
        } else {
            DebugLog.infoLog("WiFiLogManager", "end - ログ送信中 - startWiFiLogSendManager(Context)");
            return false;
        }

        return true;
    }

    /**
     * Sets the connect, disconnect and quality counters to zero; start calls it when the date
     * changes.
     */
    private void clearLogCount(Context context) {
        DebugLog.debugLog("WiFiLogManager", "start - clearLogCount(Context)");

        UtilSharedPreferences.setLogCountWifiConnect(context, 0);
        UtilSharedPreferences.setLogCountWifiDisconnect(context, 0);
        UtilSharedPreferences.setLogCountWifiQuality(context, 0);

        DebugLog.debugLog("WiFiLogManager", "end - clearLogCount(Context)");
    }

    /**
     * The listener is detached first so that the old sender can send no further callbacks. join
     * waits at most 1 ms, and then the sender's state is cleared and the field released.
     */
    private synchronized void clearWiFiLogSendManager() {
        if (mWiFiLogSendManager != null) {
            mWiFiLogSendManager.clearResultListener();
            try {
                mWiFiLogSendManager.join(1);
            } catch (InterruptedException e) {
                DebugLog.exceptionInformation("WiFiLogManager", e);
            }
            mWiFiLogSendManager.clearInstance();
            mWiFiLogSendManager = null;
            DebugLog.debugLog("WiFiLogManager", "clearInstance - mWiFiLogSendManager");
        }
    }

    /**
     * quit drops any pending messages but lets a message already running finish. This is why the
     * handler can call it from within its own handleMessage.
     */
    private synchronized void clearWiFiThread() {
        // Wi-Fi接続前、接続後、切断後ログ取得プロセス終了処理
        if (mWiFiThread != null) {
            mWiFiThread.quit();
            mWiFiThread = null;
        }
    }

    /**
     * Detaches the listener before clearing, so the finished collector cannot call onLogResult
     * again.
     */
    private synchronized void clearWiFiLogQuality() {
        if (mWiFiLogQuality != null) {
            mWiFiLogQuality.clearResultListener();
            mWiFiLogQuality.clearWiFiQuality();
            mWiFiLogQuality = null;
        }
    }

    /**
     * Wi-Fiログマネージャクラス
     * 【概要】
     * Wi－Fi管理スレッドクラスの状態や有効性を判定・管理する
     * シングルトン
     */
    private static class WiFiLogManagerHolder {
        /**
         * Holds a Context through mContext inside a static instance, and this lint warning is
         * suppressed for that reason.
         */
        @SuppressLint("StaticFieldLeak")
        private static final WiFiLogManager INSTANCE = new WiFiLogManager();
    }

    /**
     * Stops the sender, the worker thread and the quality collector, then returns to idle. mParam,
     * mContext and mResultListener are kept.
     */
    void clearWiFiLogManager() {
        clearWiFiLogSendManager();
        clearWiFiThread();
        clearWiFiLogQuality();

        mManagerState = 0;
    }

    // Wi-Fiログ情報
    private class WiFiLogInfo {
        long curTime;           // ログ取得時刻の時間(ms)
        String curTimeStr;      // ログ取得時刻
    }
}
