/*
 * Holds the log collection and sending settings with their defaults, and WiFiLogManager reads
 * these fields directly.
 */
package jp.cyrevik;

import java.util.ArrayList;
import java.util.List;

class WiFiLogParameter {

    // バージョン番号
    String mParamVersion;
    // ログ保存最大数
    int mMaxLogCount;
    // 1日のWi-Fi接続ログ最大取得件数
    int mDailyMaxConnectLogCount;
    // 1日のWi-Fi切断ログ最大取得件数
    int mDailyMaxDisconnectLogCount;
    // 1日のWi-Fi体感ログ最大取得件数
    int mDailyMaxQualityLogCount;
    // Wi－Fi体感ログの取得間隔
    int mQualityLogSpan;
    // Wi-FiのSSID情報
    List<String> mTargetSSID;
    // ログ送信間隔
    int mSendLogSpan;

    /**
     * Defaults to 20 logs per type per day and a 600-second quality span. The SSID list starts
     * empty, so no SSID matches, and a send span of 0 keeps the send-time check on.
     */
    WiFiLogParameter() {
        mParamVersion = "";
        mMaxLogCount = 100;
        mDailyMaxConnectLogCount = 20;
        mDailyMaxDisconnectLogCount = 20;
        mDailyMaxQualityLogCount = 20;
        mQualityLogSpan = 600;
        mTargetSSID = new ArrayList<>();
        mSendLogSpan = 0;
    }

}
