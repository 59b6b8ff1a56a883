/*
 * Pairs a log identifier with its log text; both are set in the constructor and only read
 * afterwards.
 */
package jp.cyrevik;

class DataWiFiLogOutput {
    private String mLogID;
    private String mLog;

    DataWiFiLogOutput(String logID, String log) {
        this.mLogID = logID;
        this.mLog = log;
    }

    String getLog() {
        return this.mLog;
    }

    String getLogID() {
        return this.mLogID;
    }
}
