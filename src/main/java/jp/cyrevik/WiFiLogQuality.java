/*
 * Collects one Wi-Fi quality log per run. startWiFiLogQuality starts a worker thread, which starts
 * a download and a 30-second timer. Whichever finishes first, the download callback or the timer
 * tick, fills mDataWiFiLogInput with end-point readings, writes the log and calls endWiFiQuality.
 * The shared mLogging flag is taken once through the synchronized isLogging, and that decides
 * which of the two owns the result. A broadcast receiver, registered only by the constructor,
 * counts Wi-Fi disconnects while mLogging is true. stopWiFiQuality unregisters that receiver,
 * cancels the download and timer, and resets both flags.
 */
package jp.cyrevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wi-Fi品質ログ管理クラス
 */

class WiFiLogQuality {
    // 自身が使用するインスタンス
    private DataWiFiLogInput mDataWiFiLogInput;
    /**
     * Parameters passed to setTerminalParamVerData at each start and to the log writer in
     * createWiFiQualityData.
     */
    private WiFiLogParameter mParam;
    // Wi-Fi品質ログ取得待受スレッド
    private WiFiLogQualityThread mWiFiLogQualityThread = null;
    // ログ生成終了リスナー
    private WiFiLogInternalListener.WifiLogManagerResultListener mResultListener;
    // Wi-Fi品質ログ取得 周期動作用タイマー
    private Timer mTimer = null;
    // コンテキスト
    private Context mContext = null;
    // 始動時に使用するフラグ
    // true : 品質ログ生成待ち受け中
    // false : 品質ログ生成中または停止
    private boolean mStandby = true;
    // ログ生成制御用フラグ
    // true : 品質ログ取得中（ログ生成前）
    // false : ログ生成済みまたは停止
    private boolean mLogging = false;

    /**
     * Set when the worker begins a download and cleared by onDownloaded or by a stop. The timer
     * tick cancels the download and records failure cause 1 only while this is still true.
     */
    private boolean mDownloading = false;

    // Wi-Fi品質ログ取得 状態変化受信 Receiver
    private WiFiQualityReceiver mReceiver = null;

    // Wi-Fi品質ログ データアクセス同期化用オブジェクト
    private final Object objLock = new Object();


    /**
     * Registers the disconnect receiver immediately. The receiver counts only while mLogging is
     * true, so broadcasts that arrive before a run starts are ignored.
     */
    WiFiLogQuality(Context applicationContext, DataWiFiLogInput dataWiFiLogInput, WiFiLogParameter param) {
        DebugLog.debugLog("WiFiLogQuality", "start - WiFiLogQuality(Context,int,int,boolean)");

        mContext = applicationContext;
        mDataWiFiLogInput = dataWiFiLogInput;
        mParam = param;

        // Receiver設定
        setReceiver();

        DebugLog.debugLog("WiFiLogQuality", "end - WiFiLogQuality(Context,int,int,boolean)");
    }

    /**
     * リスナー設定
     *
     * @param listener 内部イベントリスナー
     */
    void setResultListener(WiFiLogInternalListener.WifiLogManagerResultListener listener) {
        DebugLog.debugLog("WiFiLogQuality", "start - setResultListener(WiFiLogInternalListener.WifiLogManagerResultListener)");

        // Guarded by objLock. endWiFiQuality copies the field into a local before calling it, so a
        // concurrent clear cannot null it mid-call.
        synchronized (objLock) {
            mResultListener = listener;
        }

        DebugLog.debugLog("WiFiLogQuality", "end - setResultListener(WiFiLogInternalListener.WifiLogManagerResultListener)");

    }

    /**
     * リスナー解除
     */
    void clearResultListener() {
        DebugLog.debugLog("WiFiLogQuality", "start - clearResultListener()");

        synchronized (objLock) {
            mResultListener = null;
        }

        DebugLog.debugLog("WiFiLogQuality", "end - clearResultListener()");
    }

    /**
     * Wi-Fi品質ログ取得開始処理
     *
     * @return true または false
     */
    boolean startWiFiLogQuality() {
        DebugLog.debugLog("WiFiLogQuality", "start - startWiFiLogQuality()");

        // These run before the guard below, so a refused start that returns false has still
        // refreshed the terminal data and reset the disconnect count to 0.
        mDataWiFiLogInput.setTerminalParamVerData(mContext, mParam);
        mDataWiFiLogInput.setWiFiDisconnectCount(0);

        // A non-null thread means a run was started and not yet stopped. stopWiFiQuality is the
        // only place that nulls it.
        if (mWiFiLogQualityThread != null) {
            // 以前のインスタンスが残っている場合
            DebugLog.debugLog("WiFiLogQuality", "end2 - startWiFiLogQualityThread()");
            return false;
        }

        DebugLog.infoLog("WiFiLogQuality", "Wi-Fi体感ログ収集開始 - startWiFiLogQuality()");

        // Read, increment and store the counter: a stored 4 becomes 5, and 5 is what gets logged.
        int logCount = UtilSharedPreferences.getLogCountWifiQuality(mContext);
        UtilSharedPreferences.setLogCountWifiQuality(mContext, ++logCount);
        DebugLog.infoLog("WiFiLogQuality", "1日のWi-Fi体感ログ収集件数 = " + logCount);

        long time = System.currentTimeMillis();
        UtilSharedPreferences.setWifiQualityCollectionTime(mContext, time);

        // mStandby stays false for the length of the run. endWiFiQuality and clearWiFiQuality set
        // it back to true.
        mStandby = false;
        mWiFiLogQualityThread = new  WiFiLogQualityThread();
        mWiFiLogQualityThread.start();
        DebugLog.debugLog("WiFiLogQuality", "end1 - startWiFiLogQualityThread()");
        return true;

    }

    /**
     * Wi-Fi品質ログ取得終了処理
     *
     * @param isSuc 成功（true）、失敗（false）
     */
    private void endWiFiQuality(boolean isSuc) {
        // Called from either the timer thread or the download callback. For one run only one of
        // them reaches here, because each first calls isLogging, and isLogging returns true just
        // once per run.
        DebugLog.debugLog("WiFiLogQuality", "start - wiFiQualityEnd(boolean)");


        // Wi-Fi品質ログ取得停止処理
        stopWiFiQuality();
        mStandby = true;

        // Read once into a local so a concurrent clearResultListener cannot null it between the
        // check and the call.
        WiFiLogInternalListener.WifiLogManagerResultListener listener = mResultListener;
        if (listener != null) {
            try {
                // Reports success and the log type. A listener exception is logged and swallowed,
                // since the run has already been stopped above.
                listener.onLogResult(isSuc, mDataWiFiLogInput.getLogType());
            } catch (Exception e) {
                DebugLog.exceptionInformation("WiFiLogQuality", e);
            }
        }

        DebugLog.debugLog("WiFiLogQuality", "end - wiFiQualityEnd(boolean)");
    }

    /**
     * Wi-Fi品質ログ取得停止処理関数
     */
    void clearWiFiQuality() {
        // Stops the run the same way endWiFiQuality does, but never notifies the result listener.
        DebugLog.debugLog("WiFiLogQuality", "start clearWiFiQuality()");

        // Wi-Fi品質ログ取得停止処理
        stopWiFiQuality();
        mStandby = true;

        DebugLog.debugLog("WiFiLogQuality", "end clearWiFiQuality()");

    }


    /**
     * Wi-Fi品質ログ取得停止関数
     */
    private void stopWiFiQuality() {
        DebugLog.debugLog("WiFiLogQuality", "start stopWiFiQuality()");

        // Wi-Fi状態変化を監視するレシーバを解除
        if (mReceiver != null) {
            DebugLog.debugLog("WiFiLogQuality", "clear mReceiver");

            // mReceiver is nulled so a second stop skips this call. Unregistering a receiver that
            // is not registered throws IllegalArgumentException.
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mWiFiLogQualityThread != null) {
            // Wi-Fi品質ログ収集スレッド停止処理
            try {
                DebugLog.debugLog("WiFiLogQuality", "clear mWiFiLogQualityThread");

                // Cancels the download and timer from the calling thread. The join waits at most
                // 100 ms, so a stop never blocks long on the worker.
                mWiFiLogQualityThread.stopWiFiLogQualityThread();
                mWiFiLogQualityThread.join(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Nulled even if the join is interrupted, so the guard in startWiFiLogQuality does
                // not refuse the next start.
                mWiFiLogQualityThread = null;
            }
        }

        // Wi-Fi品質ログ取得中フラグ初期化
        mLogging = false;

        // ダウンロード中フラグ初期化
        mDownloading = false;

        DebugLog.debugLog("WiFiLogQuality", "end stopWiFiQuality()");

    }

    /**
     * Wi-Fi状態変化を監視するレシーバを設定
     */
    private void setReceiver() {
        DebugLog.debugLog("WiFiLogQuality", "start - setReceiver()");

        // Only NETWORK_STATE_CHANGED_ACTION is received, and WiFiQualityReceiver counts the
        // DISCONNECTED states among these broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mReceiver = new WiFiQualityReceiver();
        mContext.registerReceiver(mReceiver, filter);

        DebugLog.debugLog("WiFiLogQuality", "end - setReceiver()");
    }


    /**
     * ログ用の時間取得処理
     *
     * @return ログ用の時間
     */
    private String getDateTime() {
        DebugLog.debugLog("WiFiLogQuality", "start - getDateTime()");

        Calendar calendar = Calendar.getInstance();
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        calendar.setTimeInMillis(time);
        int ms = calendar.get(Calendar.MILLISECOND);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        String ret;
        // The stamp is yyyyMMddHHmmss plus one digit for tenths of a second. For 345 ms the first
        // digit "3" is used. Any value under 100, such as 45 ms, must give 0, because the first
        // digit of "45" would wrongly give 4.
        if (ms < 100) {
            ret = format.format(date) + "0";
        } else {
            ret = format.format(date) + Integer.toString(ms).substring(0, 1);
        }
        DebugLog.debugLog("WiFiLogQuality", "end - getDateTime()");

        return ret;
    }

    /**
     * Wi-Fi品質ログ収集スレッドクラス
     */
    private class WiFiLogQualityThread extends Thread {
        private WiFiLogDownload mDownloadTask = null;

        @Override
        public void run() {
            // Both flags are set here on the worker rather than in startWiFiLogQuality, so the
            // tick and the download callback can only see them after run begins.
            DebugLog.debugLog("WiFiLogQualityThread", "start - run()");

            // Wi-Fi品質ログ取得中フラグ設定
            mLogging = true;

            // ダウンロード中フラグ設定
            mDownloading = true;

            // ダウンロード処理
            mDownloadTask = new WiFiLogDownload(mContext);

            // 30秒タイマーのセットアップ（ダウンロードより先に設定し、終了処理で必ず解放されるようにする）
            mTimer = new Timer();
            // The first tick comes at 30 s. Whichever of tick and download callback owns the result
            // calls endWiFiQuality, which cancels this timer, so only the first tick does work.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    DebugLog.debugLog("WiFiLogQualityThread", "start - mTimer.run()");

                    // isLogging clears mLogging. If the download callback already took the result,
                    // this tick does nothing.
                    if (isLogging()) {
                        mDataWiFiLogInput.setCommunicationEndTime(getDateTime());

                        // The download is still running at 30 s, so it is cancelled and failure
                        // cause 1 is recorded as the download result.
                        if (mDownloading && (mDownloadTask != null)) {
                            mDownloadTask.cancel();
                            mDataWiFiLogInput.setDLFailedCause(1);
                        }

                        // エンドポイント情報取得処理
                        getEndPointData();

                        // In app standby the run is reported as a failure and no log is written.
                        if (UtilSystem.isAppStandby(mContext)) {
                            endWiFiQuality(false);
                            DebugLog.debugLog("WiFiLogQualityThread", "end - AppStandby state - run()");

                            return;
                        }

                        // Wi-Fi品質ログ作成処理
                        endWiFiQuality(createWiFiQualityData());

                    } else {
                        // 結果を取得した側（ダウンロード）が終了処理を行う
                        DebugLog.debugLog("WiFiLogQualityThread", "end2 - mTimer.run()");

                        return;
                    }

                    DebugLog.debugLog("WiFiLogQualityThread", "end - mTimer.run()");

                }
            }, 30000L, 30000L);

            // ダウンロード実行
            downloadFile();

            DebugLog.debugLog("WiFiLogQualityThread", "end - run()");
        }

        /**
         * Wi-Fi品質ログ 取得動作 状態取得関数
         *
         * @return true or false
         */
        private synchronized boolean isLogging() {
            // Test-and-clear under this thread object's monitor. The first caller after run sets
            // mLogging gets true and every later caller gets false. This makes the timer and the
            // download callback exclusive owners of the result. stopWiFiQuality also clears
            // mLogging directly.
            if (mLogging) {
                mLogging = false;
                DebugLog.debugLog("WiFiLogQualityThread", "isLogging() = true");

                return true;
            } else {
                DebugLog.debugLog("WiFiLogQualityThread", "isLogging() = false");

                return false;
            }
        }

        /**
         * エンドポイント情報取得処理
         */
        private void getEndPointData() {
            // The interference count reads WifiManager scan results directly, while RSSI, band and
            // AP info use UtilSystem.getApScanResult. All of these values are stored into
            // mDataWiFiLogInput.
            DebugLog.debugLog("WiFiLogQualityThread", "start getEndPointData()");

            // 干渉AP台数取得
            getAccessPointCount();

            WiFiApInfo wiFiApInfo = new WiFiApInfo(mContext);

            List<ScanResult> scanResults = UtilSystem.getApScanResult(mContext);

            // RSSI取得処理
            mDataWiFiLogInput.setActiveAPRSSI(wiFiApInfo.getWiFiApRSSI(scanResults, mDataWiFiLogInput));

            // Band取得
            mDataWiFiLogInput.setActiveAPBand(wiFiApInfo.getWiFiApBand(scanResults, mDataWiFiLogInput));

            // Wi-Fi AP情報取得処理
            wiFiApInfo.setWiFiApInfo(scanResults, mDataWiFiLogInput);

            DebugLog.debugLog("WiFiLogQualityThread", "end getEndPointData()");
        }

        /**
         * Wi-Fi品質ログ収集スレッドクラス停止処理関数
         */
        private void stopWiFiLogQualityThread() {
            // mTimer is the outer field, so this cancels the timer created in run. Nulling
            // mDownloadTask makes a tick that is already running skip its own cancel.
            DebugLog.debugLog("WiFiLogQualityThread", "start stopWiFiLogQualityThread()");

            // ダウンロード終了処理
            if (mDownloadTask != null) {
                mDownloadTask.cancel();
                mDownloadTask = null;
                DebugLog.debugLog("WiFiLogQualityThread", "mDownloadTask clear");

            }

            // タイマー解放処理
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
                DebugLog.debugLog("WiFiLogQualityThread", "mTimer clear");

            }

            DebugLog.debugLog("WiFiLogQualityThread", "end stopWiFiLogQualityThread()");
        }

        /**
         * Wi-Fi品質ログ作成処理
         *
         * @return true or false
         */

        private boolean createWiFiQualityData() {
            // Returns true once write returns, whatever write did, so endWiFiQuality reports
            // success unless write throws.
            DebugLog.debugLog("WiFiLogQualityThread", "start - createWiFiQualityData()");
            DebugLog.infoLog("WiFiLogQualityThread", "Wi-Fi体感ログ保存開始");

            WiFiLogIOManager.getWiFiLogIOManager().write(mContext, mDataWiFiLogInput, mParam);

            DebugLog.debugLog("WiFiLogQualityThread", "end1 - createWiFiQualityData()");

            return true;
        }

        /**
         * ダウンロード処理
         */
        private void downloadFile() {
            DebugLog.debugLog("WiFiLogQualityThread", "start - downloadFile()");

            // onDownloaded races the timer tick through isLogging. Only the winner fills the
            // end-point data and ends the run.
            mDownloadTask.setResultListener(new WiFiLogDownload.OnResultListener() {
                @Override
                public void onDownloaded(int contentsDLOther, long dlTime, long rxDataSize,
                                         long txDataSize, long dlBytes) {
                    DebugLog.debugLog("WiFiLogQualityThread", "start - onDownloaded(int.long,long,long,long)");
                    // mDownloading is cleared first, so a tick that arrives after this point does
                    // not cancel the finished download.
                    DebugLog.debugLog("WiFiLogQualityThread", "result=" + contentsDLOther
                            + " downloadTime=" + dlTime
                            + " rxDataSize=" + rxDataSize
                            + " txDataSize=" + txDataSize
                            + " downloadSize=" + dlBytes);

                    // ダウンロード完了
                    mDownloading = false;

                    // If the timer already owns the result or the run was stopped, this callback
                    // ends nothing: the owner ends the run, or the stop already has.
                    if (!isLogging()) {
                        DebugLog.debugLog("WiFiLogQualityThread", "end - Logging false - onDownloaded(int.long,long,long,long)");

                        return;
                    }

                    // ダウンロード中断
                    if (-1 == contentsDLOther) {
                        // A result of -1 ends the run as a failure, without end-point data or a
                        // log write.
                        endWiFiQuality(false);
                        DebugLog.infoLog("WiFiLogQualityThread", "end - CONTENTS_DL_ABORT - onDownloaded(int.long,long,long,long)");

                        return;
                    }

                    // ダウンロード時のネットワークタイプの取得処理
                    int connectionType = UtilCommon.getConnectionType(mContext);
                    // dlFailedCause starts as the raw result. When the connection type is not 1
                    // and the result is CONTENTS_DL_OK, it becomes 2. Every other combination is
                    // stored unchanged.
                    int dlFailedCause = contentsDLOther;
                    if (1 != connectionType) {
                        if (WiFiLogDownload.CONTENTS_DL_OK == contentsDLOther) {
                            // Wi-Fi以外でのダウンロード時はC&Eに置き換えデータを保持する
                            dlFailedCause = 2;
                            DebugLog.debugLog("WiFiLogQualityThread", "Change CnE.");
                        }
                    }
                    // エンドポイント情報取得処理
                    getEndPointData();
                    // 総使用DLデータサイズ
                    mDataWiFiLogInput.setTotalDataSizeDown(rxDataSize / 1024);
                    // 総使用ULデータサイズ
                    mDataWiFiLogInput.setTotalDataSizeUp(txDataSize / 1024);

                    // Throughput is bytes per second × 8 / 1024. For example, 1,024,000 bytes in
                    // 2000 ms is 512,000 B/s, which gives 4000. A zero dlTime leaves 0.0 instead
                    // of dividing by zero. The sizes above use integer division, so 2047 bytes
                    // becomes 1.
                    double downloadLog = 0.0;
                    if (dlTime != 0) {
                        downloadLog = ((double) dlBytes / ((double) dlTime / 1000)) * 8 / 1024;
                    }
                    // 平均スループット_Down(kbps)
                    mDataWiFiLogInput.setDownThroughputAvg(downloadLog);

                    mDataWiFiLogInput.setCommunicationEndTime(getDateTime());
                    // ダウンロード結果
                    mDataWiFiLogInput.setDLFailedCause(dlFailedCause);

                    // As on the timer path, app standby ends the run as a failure without writing.
                    if (UtilSystem.isAppStandby(mContext)) {
                        endWiFiQuality(false);
                        DebugLog.debugLog("WiFiLogQualityThread", "end - AppStandby state - onDownloaded(int.long,long,long,long)");

                        return;
                    }

                    // Wi-Fi品質ログ作成処理
                    endWiFiQuality(createWiFiQualityData());

                    DebugLog.debugLog("WiFiLogQualityThread", "end - onDownloaded(int.long,long,long,long)");
                }
            });
            // Starts the download; its outcome arrives through the onDownloaded listener set
            // above.
            mDownloadTask.execute();

            DebugLog.debugLog("WiFiLogQualityThread", "end - downloadFile()");
        }

        /**
         * 干渉AP台数を取得する。
         */
        private void getAccessPointCount() {
            // Counts scan entries within 20 MHz either side of the connected AP's frequency,
            // including the AP itself. For a connection at 2437, entries at 2412, 2437, 2457 and
            // 2462 give 2. If the manager, connection info, BSSID or a matching scan entry is
            // missing, setInterferenceAP is not called and the earlier value stays.
            DebugLog.debugLog("WiFiLogQualityThread", "start getAccessPointCount()");

            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                DebugLog.debugLog("WiFiLogQualityThread", "end5 wifiManager is null - getAccessPointCount()");

                return;
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                DebugLog.debugLog("WiFiLogQualityThread", "end2 getAccessPointCount()");

                return;
            }

            String bssid = wifiInfo.getBSSID();
            if (bssid == null) {
                DebugLog.debugLog("WiFiLogQualityThread", "end3 getAccessPointCount()");

                return;
            }

            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null) {
                // 今、接続しているAPのfrequency を取得
                int baseFreq = 0;
                for (ScanResult tmp : scanResults) {
                    if (bssid.equals(tmp.BSSID)) {
                        baseFreq = tmp.frequency;
                        DebugLog.debugLog("WiFiLogQualityThread", "base frequency=" + baseFreq);

                        break;
                    }
                }
                // A baseFreq of 0 means the connected BSSID was not found among the scan results.
                if (baseFreq == 0) {
                    DebugLog.debugLog("WiFiLogQualityThread", "end4 getAccessPointCount()");

                    return;
                }

                int count = 0;
                for (ScanResult tmp : scanResults) {
                    DebugLog.debugLog("WiFiLogQualityThread", "compare frequency=" + tmp.frequency);

                    // 自己AP BSSID含む
                    if (tmp.frequency >= (baseFreq - 20) && tmp.frequency <= (baseFreq + 20)) {
                        count++;
                    }
                }
                // Capped at 99999, the same limit the disconnect count uses.
                if (count > 99999) {
                    count = 99999;
                }
                mDataWiFiLogInput.setInterferenceAP(count);
            }

            DebugLog.debugLog("WiFiLogQualityThread", "end1 getAccessPointCount()");
        }
    }

    /**
     * Wi-Fi状態取得 Receiverクラス
     */
    private class WiFiQualityReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles every network state broadcast but counts only while mLogging is true.
            // Disconnects between runs, or after isLogging has taken the result, are ignored.
            DebugLog.debugLog("WiFiLogQuality", "start - onReceive(Context, Intent)");

            String action = intent.getAction();
            DebugLog.infoLog("WiFiLogQuality", "broadcast: action=" + action);

            if (action == null) {
                DebugLog.debugLog("WiFiLogQuality", "action == null");

            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) && mLogging) {
                // Wi-Fi品質ログ取得中のみ処理する
                Bundle bundle = intent.getExtras();

                if (bundle != null) {
                    NetworkInfo networkInfo = bundle.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {

                        // ネットワークの接続切れの状態
                        if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {

                            // 接続切れイベント
                            int cnt = mDataWiFiLogInput.getWiFiDisconnectCount();
                            // 切断回数の上限は99999
                            if (cnt < 99999) {
                                // startWiFiLogQuality resets the count to 0, so it covers a single
                                // run.
                                cnt++;
                                mDataWiFiLogInput.setWiFiDisconnectCount(cnt);
                            }
                            DebugLog.infoLog("WiFiLogQuality", "getWiFiDisconnectCount=" + mDataWiFiLogInput.getWiFiDisconnectCount());
                        }
                    }
                }

            }

            DebugLog.debugLog("WiFiLogQuality", "end - onReceive(Context, Intent)");

        }

    }

}
