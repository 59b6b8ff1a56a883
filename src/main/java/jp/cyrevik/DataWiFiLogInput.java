/*
 * Collects one Wi-Fi log record in mutable fields. setIntentData pulls the access point identity
 * and either connect-phase or disconnect-phase values out of a broadcast intent.
 * setTerminalParamVerData adds version and device details from the platform, and the other values
 * arrive through plain setters. Getters return each field unchanged to whatever builds the stored
 * log. Fields start at marker values (null, -1, -1.0, or -1000 for the active AP RSSI), so a
 * reader can tell a value that was never set from a real one. Both fill methods must run before
 * every getter returns real data, and neither checks whether the other has run.
 */
package jp.cyrevik;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

class DataWiFiLogInput {
    /**
     * The five version and device fields from here through mModelName are written only by
     * setTerminalParamVerData, and mTerminalID only by setIntentData; none of these six has a
     * setter.
     */
    private String mLibraryVersion = null;
    private String mOSVersion = null;
    private String mAppName = null;
    private String mAppVersion = null;
    private String mModelName = null;
    private String mTerminalID = null;
    /**
     * setIntentData sets 0 for a connect record and 1 for a disconnect record; -1 means no action
     * has been applied yet, though setLogType accepts any int.
     */
    private int mLogType = -1;
    /**
     * -1 marks an unset byte count; the setters store whatever is passed, with no range check.
     */
    private long mTotalDataSizeUp = -1;
    private long mTotalDataSizeDown = -1;
    /**
     * The times are kept as the caller's strings and never parsed, so their format is whatever the
     * caller uses.
     */
    private String mCommunicationStartTime = null;
    private String mCommunicationEndTime = null;
    private double mDownThroughputAvg = -1.0;
    private String mDate = null;
    private String mTime = null;
    private String mActiveAPBSSID = null;
    private String mActiveAPSSID = null;
    /**
     * The unset marker is -1000 rather than -1, because RSSI readings in dBm are themselves
     * negative numbers.
     */
    private int mActiveAPRSSI = -1000;
    private int mActiveAPBand = -1;
    /**
     * The connect-phase strings from here through mWiFiConnectTime are filled only on the
     * WIFI_CONNECT path of setIntentData and stay null for a disconnect record; RSSI and time
     * values stay as the intent's strings.
     */
    private String mL2ConnectResult = null;
    private String mL2ConnectTime = null;
    private String mL2ConnectRSSI = null;
    private String mDHCPResult = null;
    private String mDHCPTime = null;
    private String mDHCPRSSI = null;
    private String mL3AuthResult = null;
    private String mL3FailedCause = null;
    private String mL3AuthTime = null;
    private String mL3AuthRSSI = null;
    private String mWiFiConnectTime = null;
    /**
     * Filled only on the WIFI_DISCONNECT path of setIntentData; stays null for a connect record.
     */
    private String mWiFiDisconnectRSSI = null;
    private int mInterferenceAP = -1;
    private int mBacklightState = -1;
    private int mWiFiDisconnectCount = -1;
    private int mDLFailedCause = -1;
    /**
     * Four parallel lists describing nearby access points. The setters keep the caller's list
     * reference, so later changes to that list show through the getters, and nothing here checks
     * that the four lengths match.
     */
    private List<String> mWiFiAPBSSID = null;
    private List<String> mWiFiAPSSID = null;
    private List<Integer> mWiFiAPRSSI = null;
    private List<Integer> mWiFiAPBand = null;

    DataWiFiLogInput() {
    }

    String getLibraryVersion() {
        return this.mLibraryVersion;
    }

    String getOSVersion() {
        return this.mOSVersion;
    }

    String getAppName() {
        return this.mAppName;
    }

    String getAppVersion() {
        return this.mAppVersion;
    }

    String getModelName() {
        return this.mModelName;
    }

    String getTerminalID() {
        return this.mTerminalID;
    }

    int getLogType() {
        return this.mLogType;
    }

    void setLogType(int logType) {
        this.mLogType = logType;
    }

    long getTotalDataSizeUp() {
        return this.mTotalDataSizeUp;
    }

    void setTotalDataSizeUp(long totalDataSizeUp) {
        this.mTotalDataSizeUp = totalDataSizeUp;
    }

    long getTotalDataSizeDown() {
        return this.mTotalDataSizeDown;
    }

    void setTotalDataSizeDown(long totalDataSizeDown) {
        this.mTotalDataSizeDown = totalDataSizeDown;
    }

    String getCommunicationStartTime() {
        return this.mCommunicationStartTime;
    }

    void setCommunicationStartTime(String communicationStartTime) {
        this.mCommunicationStartTime = communicationStartTime;
    }

    String getCommunicationEndTime() {
        return this.mCommunicationEndTime;
    }

    void setCommunicationEndTime(String communicationEndTime) {
        this.mCommunicationEndTime = communicationEndTime;
    }

    double getDownThroughputAvg() {
        return this.mDownThroughputAvg;
    }

    void setDownThroughputAvg(double downThroughputAvg) {
        this.mDownThroughputAvg = downThroughputAvg;
    }

    String getDate() {
        return this.mDate;
    }

    void setDate(String date) {
        this.mDate = date;
    }

    String getTime() {
        return this.mTime;
    }

    void setTime(String time) {
        this.mTime = time;
    }

    String getActiveAPBSSID() {
        return this.mActiveAPBSSID;
    }

    String getActiveAPSSID() {
        return this.mActiveAPSSID;
    }

    int getActiveAPRSSI() {
        return this.mActiveAPRSSI;
    }

    void setActiveAPRSSI(int activeAPRSSI) {
        this.mActiveAPRSSI = activeAPRSSI;
    }

    int getActiveAPBand() {
        return this.mActiveAPBand;
    }

    void setActiveAPBand(int activeAPBand) {
        this.mActiveAPBand = activeAPBand;
    }

    String getL2ConnectResult() {
        return this.mL2ConnectResult;
    }

    String getL2ConnectTime() {
        return this.mL2ConnectTime;
    }

    String getL2ConnectRSSI() {
        return this.mL2ConnectRSSI;
    }

    String getDHCPResult() {
        return this.mDHCPResult;
    }

    String getDhcpTime() {
        return this.mDHCPTime;
    }

    String getRSSIDHCP() {
        return this.mDHCPRSSI;
    }

    String getL3AuthResult() {
        return this.mL3AuthResult;
    }

    String getL3FailedCause() {
        return this.mL3FailedCause;
    }

    String getL3AuthTime() {
        return this.mL3AuthTime;
    }

    String getRSSIL3Auth() {
        return this.mL3AuthRSSI;
    }

    String getWiFiConnectTime() {
        return this.mWiFiConnectTime;
    }

    String getRSSIWiFiDisconnect() {
        return this.mWiFiDisconnectRSSI;
    }

    int getInterferenceAP() {
        return this.mInterferenceAP;
    }

    void setInterferenceAP(int interferenceAP) {
        this.mInterferenceAP = interferenceAP;
    }

    int getBacklightState() {
        return this.mBacklightState;
    }

    void setBacklightState(int backlightState) {
        this.mBacklightState = backlightState;
    }

    int getWiFiDisconnectCount() {
        return this.mWiFiDisconnectCount;
    }

    void setWiFiDisconnectCount(int wiFiDisconnectCount) {
        this.mWiFiDisconnectCount = wiFiDisconnectCount;
    }

    int getDLFailedCause() {
        return this.mDLFailedCause;
    }

    void setDLFailedCause(int dlFailedCause) {
        this.mDLFailedCause = dlFailedCause;
    }

    List<String> getWiFiAPBSSID() {
        return this.mWiFiAPBSSID;
    }

    void setWiFiAPBSSID(List<String> wiFiAPBSSID) {
        this.mWiFiAPBSSID = wiFiAPBSSID;
    }

    List<String> getWiFiAPSSID() {
        return this.mWiFiAPSSID;
    }

    void setWiFiAPSSID(List<String> wiFiAPSSID) {
        this.mWiFiAPSSID = wiFiAPSSID;
    }

    List<Integer> getWiFiAPRSSI() {
        return this.mWiFiAPRSSI;
    }

    void setWiFiAPRSSI(List<Integer> wiFiAPRSSI) {
        this.mWiFiAPRSSI = wiFiAPRSSI;
    }

    List<Integer> getWiFiAPBand() {
        return this.mWiFiAPBand;
    }

    void setWiFiAPBand(List<Integer> wiFiAPBand) {
        this.mWiFiAPBand = wiFiAPBand;
    }

    /**
     * Returns true only when every extra needed for the action is present. On the first missing
     * one it logs and returns false at once, leaving the fields read before it set and the later
     * ones untouched. The three access point identity extras are required for any action. action
     * must be non-null, since equals is called on it.
     */
    boolean setIntentData(Intent intent, String action) {
        DebugLog.debugLog("DataWiFiLogInput", "start - setIntentData(intent, action)");
        DebugLog.infoLog("DataWiFiLogInput", "■Intent受信データ");
        this.mTerminalID = intent.getStringExtra("mobile_identifier");
        if (this.mTerminalID == null) {
            DebugLog.errorLog("DataWiFiLogInput", "mobile_identifier is null");
            return false;
        }
        DebugLog.infoLog("DataWiFiLogInput", "mobile_identifier = " + this.mTerminalID);
        this.mActiveAPBSSID = intent.getStringExtra("wifi_connect_bssid");
        if (this.mActiveAPBSSID == null) {
            DebugLog.errorLog("DataWiFiLogInput", "wifi_connect_bssid is null");
            return false;
        }
        DebugLog.infoLog("DataWiFiLogInput", "wifi_connect_bssid = " + this.mActiveAPBSSID);
        this.mActiveAPSSID = intent.getStringExtra("wifi_connect_ssid");
        if (this.mActiveAPSSID == null) {
            DebugLog.errorLog("DataWiFiLogInput", "wifi_connect_ssid is null");
            return false;
        }
        DebugLog.infoLog("DataWiFiLogInput", "wifi_connect_ssid = " + this.mActiveAPSSID);
        // Each branch sets mLogType before reading its extras, so a false return can still leave
        // the log type changed. For example, a WIFI_CONNECT intent without dhcp_result returns
        // false with mLogType 0 and the three L2 values already filled.
        if (action.equals("jp.cyrevik.WIFI_CONNECT")) {
            this.mLogType = 0;
            this.mL2ConnectResult = intent.getStringExtra("l2_connect_result");
            if (this.mL2ConnectResult == null) {
                DebugLog.errorLog("DataWiFiLogInput", "l2_connect_result is null");
                return false;
            }
            DebugLog.infoLog("DataWiFiLogInput", "l2_connect_result = " + this.mL2ConnectResult);
            this.mL2ConnectTime = intent.getStringExtra("l2_connect_time");
            if (this.mL2ConnectTime == null) {
                DebugLog.errorLog("DataWiFiLogInput", "l2_connect_time is null");
                return false;
            }
            DebugLog.infoLog("DataWiFiLogInput", "l2_connect_time = " + this.mL2ConnectTime);
            this.mL2ConnectRSSI = intent.getStringExtra("l2_connect_rssi");
            if (this.mL2ConnectRSSI == null) {
                DebugLog.errorLog("DataWiFiLogInput", "l2_connect_rssi is null");
                return false;
            }
            DebugLog.infoLog("DataWiFiLogInput", "l2_connect_rssi = " + this.mL2ConnectRSSI);
            this.mDHCPResult = intent.getStringExtra("dhcp_result");
            if (this.mDHCPResult == null) {
                DebugLog.errorLog("DataWiFiLogInput", "dhcp_result is null");
                return false;
            }
            DebugLog.infoLog("DataWiFiLogInput", "dhcp_result = " + this.mDHCPResult);
            this.mDHCPTime = intent.getStringExtra("dhcp_time");
            if (this.mDHCPTime == null) {
                DebugLog.errorLog("DataWiFiLogInput", "dhcp_time is null");
                return false;
            }
            DebugLog.infoLog("DataWiFiLogInput", "dhcp_time = " + this.mDHCPTime);
            this.mDHCPRSSI = intent.getStringExtra("dhcp_rssi");
            if (this.mDHCPRSSI == null) {
                DebugLog.errorLog("DataWiFiLogInput", "dhcp_rssi is null");
                return false;
            }
            DebugLog.infoLog("DataWiFiLogInput", "dhcp_rssi = " + this.mDHCPRSSI);
            this.mL3AuthResult = intent.getStringExtra("l3_connect_result");
            if (this.mL3AuthResult == null) {
                DebugLog.errorLog("DataWiFiLogInput", "l3_connect_result is null");
                return false;
            }
            // The failure cause is required on this path whatever the auth result, so a connect
            // intent must always carry l3_connect_reason.
            this.mL3FailedCause = intent.getStringExtra("l3_connect_reason");
            if (this.mL3FailedCause == null) {
                DebugLog.errorLog("DataWiFiLogInput", "l3_connect_reason is null");
                return false;
            }
            DebugLog.infoLog("DataWiFiLogInput", "l3_connect_reason = " + this.mL3FailedCause);
            this.mL3AuthTime = intent.getStringExtra("l3_connect_time");
            if (this.mL3AuthTime == null) {
                DebugLog.errorLog("DataWiFiLogInput", "l3_connect_time is null");
                return false;
            }
            DebugLog.infoLog("DataWiFiLogInput", "l3_connect_time = " + this.mL3AuthTime);
            this.mL3AuthRSSI = intent.getStringExtra("l3_connect_rssi");
            if (this.mL3AuthRSSI == null) {
                DebugLog.errorLog("DataWiFiLogInput", "l3_connect_rssi is null");
                return false;
            }
            DebugLog.infoLog("DataWiFiLogInput", "l3_connect_rssi = " + this.mL3AuthRSSI);
            this.mWiFiConnectTime = intent.getStringExtra("wifi_connect_time");
            if (this.mWiFiConnectTime == null) {
                DebugLog.errorLog("DataWiFiLogInput", "wifi_connect_time is null");
                return false;
            }
            DebugLog.infoLog("DataWiFiLogInput", "wifi_connect_time = " + this.mWiFiConnectTime);
        } else if (action.equals("jp.cyrevik.WIFI_DISCONNECT")) {
            this.mLogType = 1;
            this.mWiFiDisconnectRSSI = intent.getStringExtra("wifi_disconnect_rssi");
            if (this.mWiFiDisconnectRSSI == null) {
                DebugLog.errorLog("DataWiFiLogInput", "wifi_disconnect_rssi is null");
                return false;
            }
            DebugLog.infoLog("DataWiFiLogInput", "wifi_disconnect_rssi = " + this.mWiFiDisconnectRSSI);
        } else {
            DebugLog.errorLog("DataWiFiLogInput", "unknown action: " + action);
            return false;
        }
        DebugLog.debugLog("DataWiFiLogInput", "end - setIntentData(intent, action)");
        return true;
    }

    /**
     * Fills the version and device fields from the platform and the given parameter object. param
     * must be non-null since its mParamVersion is read, and the intent-derived fields are not
     * touched.
     */
    void setTerminalParamVerData(Context context, WiFiLogParameter param) {
        DebugLog.debugLog("DataWiFiLogInput", "start - setTerminalParamVerData(intent, param)");
        // Dots are stripped from SDK_VERSION before the parameter version is appended, so
        // "10.00.03" becomes "100003", followed by mParamVersion's text.
        this.mLibraryVersion = UtilConstants.SDK_VERSION.replace(".", "") + param.mParamVersion;
        this.mOSVersion = Build.VERSION.RELEASE;
        this.mAppName = context.getPackageName();
        // Must run after mAppName is assigned, because that package name is the lookup key for the
        // version.
        this.mAppVersion = UtilSystem.getApplicationVersion(context, this.mAppName);
        this.mModelName = Build.MODEL;
        DebugLog.debugLog("DataWiFiLogInput", "end - setTerminalParamVerData(intent, param)");
    }
}
