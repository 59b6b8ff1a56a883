/*
 * Wraps a list of saved Wi-Fi log outputs and exposes two views of it: all entry texts joined into
 * one string, and the list of entry IDs. Null entries are skipped in both.
 */
package jp.cyrevik;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存されたログの読み込み
 */
class WiFiLogReadLogs {
    private List<DataWiFiLogOutput> mWiFiLogs = null;

    /**
     * コンストラクタ
     *
     * @param data 保存された Wi-Fi体感ログデータリスト
     */
    WiFiLogReadLogs(List<DataWiFiLogOutput> data) {
        mWiFiLogs = data;
    }

    /**
     * 全ログの取得
     *
     * @return ログ
     */
    String getLog() {
        DebugLog.debugLog("WiFiLogReadLogs", "getLog all start");
        if (mWiFiLogs == null) {
            DebugLog.debugLog("WiFiLogReadLogs", "getLog all end null check");

            return null;
        }

        StringBuilder strBuffer = new StringBuilder();
        StringBuilder logBuffer = new StringBuilder();
        for (DataWiFiLogOutput tmp : mWiFiLogs) {
            if (tmp != null) {
                String log = tmp.getLog();
                DebugLog.debugLog("WiFiLogReadLogs", "getLog log:" + log);

                logBuffer.append(log);
                logBuffer.append("\n");
            }
        }

        // Returns null for a null list, an empty list, or a list of only null entries. Otherwise
        // each non-null entry contributes its text followed by "\n", even when that text is empty.
        if (logBuffer.length() > 0) {
            strBuffer.append(logBuffer.toString());
        } else {
            DebugLog.debugLog("WiFiLogReadLogs", "getLog all end no logs");

            return null;
        }

        DebugLog.debugLog("WiFiLogReadLogs", "getLog all end");

        return strBuffer.toString();
    }

    /**
     * 全ログIDの取得
     *
     * @return 全ログのID
     */
    List<String> getLogIDList() {
        DebugLog.debugLog("WiFiLogReadLogs", "getLogIDList start");

        List<String> ret = new ArrayList<>();
        // Returns null only for a null list. When every entry is null the result is an empty list.
        // IDs keep list order, and duplicates are kept.
        if (mWiFiLogs == null) {
            DebugLog.debugLog("WiFiLogReadLogs", "getLogIDList end null check");

            return null;
        }

        for (DataWiFiLogOutput tmp : mWiFiLogs) {
            if (tmp != null) {
                String logID = tmp.getLogID();
                DebugLog.debugLog("WiFiLogReadLogs", "getLogIDList add id:" + logID);
                ret.add(logID);
            }
        }

        DebugLog.debugLog("WiFiLogReadLogs", "getLogIDList end");
        return ret;
    }
}
