/*
 * Builds one comma-separated log line from a DataWiFiLogInput record. Each column is checked and
 * normalized by a small per-field formatter, and every one of those delegates to a shared helper.
 * Each formatter fixes a byte limit, numeric range, decimal width or date layout, then calls an
 * overloaded formatParams, formatParamsSSID or formatDateString. These helpers answer null,
 * out-of-range or malformed input with an empty string, so a bad value becomes a blank column
 * instead of a broken line. formatLogData writes a fixed sequence of columns and emits bare
 * separators for fields the log type does not carry, so column positions never depend on the type.
 * Commas are stripped from text fields, and byte lengths are measured in UTF-8.
 */
package jp.cyrevik;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static and the only fields are constant strings, so the class holds no per-call
 * state between invocations.
 */
class LogFormat {

    private static final String TAG = "LogFormat";
    /**
     * Column delimiter. formatLogData appends it after every column except the final band field,
     * so a built line always has 114 commas and 115 columns, whatever the log type or AP count.
     */
    private static final String LOG_SEPARATOR = ",";
    /**
     * Same character as LOG_SEPARATOR; removing it from text values keeps a value from spilling
     * into extra columns.
     */
    private static final String FORBIDDEN_CHARACTER = ",";
    /**
     * With an empty substitute, forbidden characters are deleted rather than swapped, e.g. "My,AP"
     * becomes "MyAP".
     */
    private static final String SUBSTITUTE_CHARACTER = "";

    /**
     * ログ書き込みを行う時のLogData整形処理
     *
     * @param dataWiFiLogInput 入力データ
     * @return 整型データ文字列化
     */
    static String formatLogData(DataWiFiLogInput dataWiFiLogInput) {
        // Each column is produced by its own helper and then followed by LOG_SEPARATOR. A helper
        // that rejects its input returns an empty string, so the column stays present but blank.
        String dstStr;
        int logType;
        StringBuilder sb;

        DebugLog.debugLog(TAG, "formatLogData start");

        // 引数のチェック
        if (dataWiFiLogInput == null) {
            // A null record yields null rather than an empty line, so callers must check the
            // result before writing it.
            return null;
        }

        sb = new StringBuilder();
        // シーケンシャル関数呼び出し
        dstStr = formatLibraryVersion(dataWiFiLogInput.getLibraryVersion());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        dstStr = formatOSVersion(dataWiFiLogInput.getOSVersion());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        dstStr = formatAppName(dataWiFiLogInput.getAppName());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        dstStr = formatAppVersion(dataWiFiLogInput.getAppVersion());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        dstStr = formatModelName(dataWiFiLogInput.getModelName());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        dstStr = formatTerminalID(dataWiFiLogInput.getTerminalID());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        // The type is read once and drives every branch below. Type 2 adds the traffic,
        // throughput, active-AP signal and session-counter columns. Type 1 blanks the
        // connection-stage columns and adds the disconnect RSSI. Any other value takes the non-1
        // path for the connection stages and leaves the type-2 columns empty.
        logType = dataWiFiLogInput.getLogType();
        dstStr = formatLogType(logType);
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        // Up and down totals exist only for type 2; otherwise two bare separators keep the
        // start-time column at the same position.
        if (logType == 2) {

            dstStr = formatTotalDataSizeUp(dataWiFiLogInput.getTotalDataSizeUp());
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatTotalDataSizeDown(dataWiFiLogInput.getTotalDataSizeDown());
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

        } else {
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
        }

        // Start and end times must be 15-digit strings as checked by formatDateString with
        // DateFlag.ALL, or the column is left blank.
        dstStr = formatCommunicationStartTime(dataWiFiLogInput.getCommunicationStartTime());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        dstStr = formatCommunicationEndTime(dataWiFiLogInput.getCommunicationEndTime());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        // Average downlink throughput is type-2 only; the else branch keeps one empty column in
        // its place.
        if (logType == 2) {

            dstStr = formatDownThroughputAvg(dataWiFiLogInput.getDownThroughputAvg());
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

        } else {
            sb.append(LOG_SEPARATOR);
        }

        // Date, hour and the active AP's BSSID and SSID are written for every log type.
        dstStr = formatDate(dataWiFiLogInput.getDate());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        dstStr = formatTime(dataWiFiLogInput.getTime());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        dstStr = formatActiveAPBSSID(dataWiFiLogInput.getActiveAPBSSID());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        dstStr = formatActiveAPSSID(dataWiFiLogInput.getActiveAPSSID());
        sb.append(dstStr);
        sb.append(LOG_SEPARATOR);

        // Signal strength and band of the active AP are type-2 only, with two empty columns
        // otherwise.
        if (logType == 2) {

            dstStr = formatActiveAPRSSI(dataWiFiLogInput.getActiveAPRSSI());
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatActiveAPBand(dataWiFiLogInput.getActiveAPBand());
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

        } else {

            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
        }

        // Eleven connection-stage columns (L2, DHCP and L3 results, cause, timings and RSSIs, plus
        // total connect time) are written in this exact order for every type except 1.
        if (logType != 1) {
            // Wi-F OFFログ以外のみ入る
            dstStr = formatL2ConnectResult(Integer.valueOf(dataWiFiLogInput.getL2ConnectResult()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatL2ConnectTime(Float.valueOf(dataWiFiLogInput.getL2ConnectTime()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatRSSIL2Connect(Integer.valueOf(dataWiFiLogInput.getL2ConnectRSSI()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatDHCPResult(Integer.valueOf(dataWiFiLogInput.getDHCPResult()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatDhcpTime(Float.valueOf(dataWiFiLogInput.getDhcpTime()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatRSSIDHCP(Integer.valueOf(dataWiFiLogInput.getRSSIDHCP()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatL3AuthResult(Integer.valueOf(dataWiFiLogInput.getL3AuthResult()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatL3FailedCause(Integer.valueOf(dataWiFiLogInput.getL3FailedCause()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatL3AuthTime(Float.valueOf(dataWiFiLogInput.getL3AuthTime()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatRSSIL3Auth(Integer.valueOf(dataWiFiLogInput.getRSSIL3Auth()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatWiFiConnectTime(Float.valueOf(dataWiFiLogInput.getWiFiConnectTime()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

        } else {

            // Exactly eleven separators, one per column of the other branch; adding or removing a
            // connection-stage column requires changing both counts together.
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
        }

        // The disconnect RSSI is the only column specific to type 1; other types leave it empty.
        if(logType == 1){
            // Wi-Fi OFFログだけ入る
            dstStr = formatRSSIWiFiDisconnect(Integer.valueOf(dataWiFiLogInput.getRSSIWiFiDisconnect()));
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

        }else{
            // Wi-Fi OFFログ以外は何もなし
            sb.append(LOG_SEPARATOR);
        }

        // Reserved column, empty for every log type.
        sb.append(LOG_SEPARATOR);   // 予備

        // Interference AP count, backlight state, disconnect count and download failure cause are
        // type-2 only, with four empty columns otherwise.
        if (logType == 2) {

            dstStr = formatInterferenceAP(dataWiFiLogInput.getInterferenceAP());
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatBacklightState(dataWiFiLogInput.getBacklightState());
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatWiFiDisconnectCount(dataWiFiLogInput.getWiFiDisconnectCount());
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

            dstStr = formatDLFailedCause(dataWiFiLogInput.getDLFailedCause());
            sb.append(dstStr);
            sb.append(LOG_SEPARATOR);

        } else {
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);
            sb.append(LOG_SEPARATOR);

        }

        // The four AP lists are treated as parallel arrays indexed together. Only the BSSID list's
        // size is consulted, so the SSID, RSSI and band lists must each hold at least as many
        // entries, up to 20.
        List<String> wiFiAPBSSID = dataWiFiLogInput.getWiFiAPBSSID();
        List<String> wiFiAPSSID = dataWiFiLogInput.getWiFiAPSSID();
        List<Integer> wiFiAPRSSI = dataWiFiLogInput.getWiFiAPRSSI();
        List<Integer> wiFiAPBand = dataWiFiLogInput.getWiFiAPBand();
        int size = wiFiAPBSSID.size();
        // At most 20 APs are logged; entries after the twentieth are ignored.
        if (size > 20) {
            size = 20;
        }

        // There are always 20 slots of four columns, filled or blank, so the line width does not
        // depend on how many APs were found. With 3 BSSIDs, slots 0 to 2 are formatted, slots 3 to
        // 18 emit four commas each and slot 19 emits three.
        for (int i = 0; i < 20; i++) {
            if (i < size) {
                dstStr = formatWiFiAPBSSID(wiFiAPBSSID.get(i));
                sb.append(dstStr);
                sb.append(LOG_SEPARATOR);

                dstStr = formatWiFiAPSSID(wiFiAPSSID.get(i));
                sb.append(dstStr);
                sb.append(LOG_SEPARATOR);

                dstStr = formatWiFiAPRSSI(wiFiAPRSSI.get(i));
                sb.append(dstStr);
                sb.append(LOG_SEPARATOR);


                // The last slot's band column has no trailing separator, so the line ends with
                // that field, possibly empty, rather than a comma.
                if (i < 19) {
                    dstStr = formatWiFiAPBand(wiFiAPBand.get(i));
                    sb.append(dstStr);
                    sb.append(LOG_SEPARATOR);
                } else {
                    dstStr = formatWiFiAPBand(wiFiAPBand.get(i));
                    sb.append(dstStr);
                }

            } else {

                    // A blank slot mirrors a filled one: four separators, or three in the last
                    // slot, whose band field carries none.
                    if (i < 19) {
                        sb.append(LOG_SEPARATOR);
                        sb.append(LOG_SEPARATOR);
                        sb.append(LOG_SEPARATOR);
                        sb.append(LOG_SEPARATOR);
                    }else{
                        sb.append(LOG_SEPARATOR);
                        sb.append(LOG_SEPARATOR);
                        sb.append(LOG_SEPARATOR);
                    }
                }
            }



        // The finished line is also written in full to the info log.
        dstStr = sb.toString();
        DebugLog.infoLog(TAG, "formatLogData ret [" + dstStr+ "]");
        return dstStr;
    }


    /**
     * ログに記録する追跡管理用クライアントソフトウェアバージョン様式の整形
     *
     * @param srcStr 入力文字列
     * @return 最大12バイトの半角数字からなる文字列
     */
    private static String formatLibraryVersion(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatLibraryVersion start [" + srcStr + "]");

        // HALF_NUMERIC accepts digits only, so a version containing a dot or a letter becomes an
        // empty column. With NONE, a digit string longer than 12 bytes is dropped entirely rather
        // than cut.
        dstStr = formatParams(srcStr, 12, StringPriority.NONE, StringPattern.HALF_NUMERIC);

        DebugLog.debugLog(TAG, "formatLibraryVersion ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * ログに記録するOSバージョン様式の整形
     *
     * @param srcStr 入力文字列
     * @return 最大8バイトの半角文字
     */
    private static String formatOSVersion(String srcStr) {
        String dstStr;

        DebugLog.debugLog(TAG, "formatOSVersion start [" + srcStr + "]");

        // An ASCII string of up to 8 bytes after comma removal passes; a longer one becomes empty,
        // since NONE does not truncate.
        dstStr = formatParams(srcStr, 8, StringPriority.NONE, StringPattern.HALF);

        DebugLog.debugLog(TAG, "formatOSVersion ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * BACKWARD keeps the last 30 characters of an over-long name, e.g. a 35-character name loses
     * its first five. Under a UTF-8 default charset, names with non-ASCII characters fail the HALF
     * check and become empty.
     */
    private static String formatAppName(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatAppName start [" + srcStr + "]");

        dstStr = formatParams(srcStr, 30, StringPriority.BACKWARD, StringPattern.HALF);

        DebugLog.debugLog(TAG, "formatAppName ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Same rule as the app name: one-byte characters only, tail kept when over 30 bytes.
     */
    private static String formatAppVersion(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatAppVersion start [" + srcStr + "]");

        dstStr = formatParams(srcStr, 30, StringPriority.BACKWARD, StringPattern.HALF);

        DebugLog.debugLog(TAG, "formatAppVersion ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Same 30-byte tail-keeping rule as the app name and version.
     */
    private static String formatModelName(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatModelName start [" + srcStr + "]");

        dstStr = formatParams(srcStr, 30, StringPriority.BACKWARD, StringPattern.HALF);

        DebugLog.debugLog(TAG, "formatModelName ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * The terminal ID may be up to 512 one-byte characters; longer values are dropped, not
     * truncated.
     */
    private static String formatTerminalID(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatTerminalID start: " + srcStr + "]");

        dstStr = formatParams(srcStr, 512, StringPriority.NONE, StringPattern.HALF);

        DebugLog.debugLog(TAG, "formatTerminalID ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Accepts only 0, 1 or 2. Any other type still drives the branches in formatLogData, but this
     * column is blank.
     */
    private static String formatLogType(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatLogType start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0, 2);

        DebugLog.debugLog(TAG, "formatLogType ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Upstream total is accepted from 0 to 999999 inclusive; negative or larger values leave the
     * column empty.
     */
    private static String formatTotalDataSizeUp(long srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatTotalDataSizeUp start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0L, 999999L);

        DebugLog.debugLog(TAG, "formatTotalDataSizeUp ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Same 0 to 999999 bound as the upstream total.
     */
    private static String formatTotalDataSizeDown(long srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatTotalDataSizeDown start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0L,
                999999L);

        DebugLog.debugLog(TAG, "formatTotalDataSizeDown ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Requires exactly 15 digits laid out as year, month, day, hour, minute, second and one
     * trailing digit; valid input is returned unchanged.
     */
    private static String formatCommunicationStartTime(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatCommunicationStartTime start [" + srcStr + "]");

        dstStr = formatDateString(srcStr, 15, DateFlag.ALL);

        DebugLog.debugLog(TAG, "formatCommunicationStartTime ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Same 15-digit layout and checks as the start time.
     */
    private static String formatCommunicationEndTime(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatCommunicationEndTime start [" + srcStr + "]");

        dstStr = formatDateString(srcStr, 15, DateFlag.ALL);

        DebugLog.debugLog(TAG, "formatCommunicationEndTime ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * The range is 0.0 to 999999.9. The shared double helper truncates to one decimal, but below
     * its result only decides whether the column is filled.
     */
    private static String formatDownThroughputAvg(double srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatDownThroughputAvg start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0.0,
                999999.9, 8, 6, 1);

        // After the range check passes, the column is rebuilt with String.format, which rounds
        // half-up to one decimal instead of truncating. 12.38 becomes "12.4" here, while the
        // helper produced "12.3". Locale.JAPAN keeps '.' as the decimal point.
        if (!TextUtils.isEmpty(dstStr)) {
            dstStr = String.format(Locale.JAPAN, "%.01f", srcVal);
        }

        DebugLog.debugLog(TAG, "formatDownThroughputAvg ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Checked as exactly 8 digits: year 1970 to 9999, month 1 to 12, day 1 to 31.
     */
    private static String formatDate(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatDate start [" + srcStr + "]");

        dstStr = formatDateString(srcStr, 8, DateFlag.DATE);

        DebugLog.debugLog(TAG, "formatDate ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Checked as a 2-digit hour from 00 to 23; a one-digit input such as "7" fails the length
     * check.
     */
    private static String formatTime(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatTime start [" + srcStr + "]");

        dstStr = formatDateString(srcStr, 2, DateFlag.HOUR);

        DebugLog.debugLog(TAG, "formatTime ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * A BSSID may be up to 17 one-byte characters; a longer value becomes empty.
     */
    private static String formatActiveAPBSSID(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatActiveAPBSSID start: " + srcStr + "]");

        dstStr = formatParams(srcStr, 17, StringPriority.NONE, StringPattern.HALF);

        DebugLog.debugLog(TAG, "formatActiveAPBSSID ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * SSIDs may contain multibyte characters, so they go through formatParamsSSID, which cuts at
     * 20 UTF-8 bytes instead of rejecting the value.
     */
    private static String formatActiveAPSSID(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatActiveAPSSID start: " + srcStr + "]");

        dstStr = formatParamsSSID(srcStr, 20);

        DebugLog.debugLog(TAG, "formatActiveAPSSID ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * RSSI must lie in -999 to -1, so zero or any positive value leaves the column blank; every
     * RSSI column below uses the same range.
     */
    private static String formatActiveAPRSSI(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatActiveAPRSSI start [" + srcVal + "]");

        dstStr = formatParams(srcVal, -999, -1);

        DebugLog.debugLog(TAG, "formatActiveAPRSSI ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Band is accepted from 0 to 99999, the same bound used for each scanned AP's band.
     */
    private static String formatActiveAPBand(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatActiveAPBand start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0, 99999);

        DebugLog.debugLog(TAG, "formatActiveAPBand ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Result flag restricted to 0 or 1.
     */
    private static String formatL2ConnectResult(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatL2ConnectResult start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0, 1);

        DebugLog.debugLog(TAG, "formatL2ConnectResult ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Timing is accepted from 0.0 to 999.9 and written with at most one decimal digit by
     * truncation, e.g. 12.37 gives "12.3".
     */
    private static String formatL2ConnectTime(float srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatL2ConnectTime start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0.0F, 999.9F,
                5, 3, 1);

        DebugLog.debugLog(TAG, "formatL2ConnectTime ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Same -999 to -1 range as the active AP RSSI.
     */
    private static String formatRSSIL2Connect(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatRSSIL2Connect start [" + srcVal + "]");

        dstStr = formatParams(srcVal, -999, -1);

        DebugLog.debugLog(TAG, "formatRSSIL2Connect ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * DHCP result is a 0 or 1 flag.
     */
    private static String formatDHCPResult(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatDHCPResult start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0, 1);

        DebugLog.debugLog(TAG, "formatDHCPResult ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Same 0.0 to 999.9 one-decimal truncation as the L2 connect time.
     */
    private static String formatDhcpTime(float srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatDhcpTime start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0.0F, 999.9F,
                5, 3, 1);

        DebugLog.debugLog(TAG, "formatDhcpTime ret [" + dstStr + "]");

        return dstStr;
    }

    private static String formatRSSIDHCP(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatRSSIDHCP start [" + srcVal + "]");

        dstStr = formatParams(srcVal, -999, -1);

        DebugLog.debugLog(TAG, "formatRSSIDHCPstart ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * L3 authentication result is a 0 or 1 flag.
     */
    private static String formatL3AuthResult(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatL3AuthResult start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0, 1);

        DebugLog.debugLog(TAG, "formatL3AuthResult ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Failure cause is limited to 0 through 9.
     */
    private static String formatL3FailedCause(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatL3FailedCause start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0, 9);

        DebugLog.debugLog(TAG, "formatL3FailedCause ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Same 0.0 to 999.9 timing rule as the other stage times.
     */
    private static String formatL3AuthTime(float srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatL3AuthTime start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0.0F, 999.9F,
                5, 3, 1);

        DebugLog.debugLog(TAG, "formatL3AuthTime ret [" + dstStr + "]");

        return dstStr;
    }

    private static String formatRSSIL3Auth(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatRSSIL3Auth start [" + srcVal + "]");

        dstStr = formatParams(srcVal, -999, -1);

        DebugLog.debugLog(TAG, "formatRSSIL3Auth ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Total connect time follows the same five-character, one-decimal rule as the stage times, so
     * 999.9 is the largest value written.
     */
    private static String formatWiFiConnectTime(float srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatWiFiConnectTime start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0.0F, 999.9F,
                5, 3, 1);

        DebugLog.debugLog(TAG, "formatWiFiConnectTime ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Written only for type 1; same -999 to -1 range as the other RSSIs.
     */
    private static String formatRSSIWiFiDisconnect(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatRSSIWiFiDisconnect start [" + srcVal + "]");

        dstStr = formatParams(srcVal, -999, -1);

        DebugLog.debugLog(TAG, "formatRSSIWiFiDisconnect ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Count accepted from 0 to 99999.
     */
    private static String formatInterferenceAP(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatInterferenceAP start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0, 99999);

        DebugLog.debugLog(TAG, "formatInterferenceAP ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Backlight state is a 0 or 1 flag.
     */
    private static String formatBacklightState(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatBacklightState start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0, 1);

        DebugLog.debugLog(TAG, "formatBacklightState ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Count accepted from 0 to 99999.
     */
    private static String formatWiFiDisconnectCount(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatWiFiDisconnectCount start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0, 99999);

        DebugLog.debugLog(TAG, "formatWiFiDisconnectCount ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Download failure cause accepted from 0 to 99.
     */
    private static String formatDLFailedCause(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatDLFailedCause start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0, 99);

        DebugLog.debugLog(TAG, "formatDLFailedCause ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Same 17-byte rule as the active AP's BSSID; called once per filled AP slot.
     */
    private static String formatWiFiAPBSSID(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatWiFiAPBSSID start: " + srcStr + "]");

        dstStr = formatParams(srcStr, 17, StringPriority.NONE, StringPattern.HALF);

        DebugLog.debugLog(TAG, "formatWiFiAPBSSID ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Same 20-byte UTF-8 cut as the active AP's SSID.
     */
    private static String formatWiFiAPSSID(String srcStr) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatWiFiAPSSID start: " + srcStr + "]");

        dstStr = formatParamsSSID(srcStr, 20);

        DebugLog.debugLog(TAG, "formatWiFiAPSSID ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * Same -999 to -1 range as the active AP RSSI.
     */
    private static String formatWiFiAPRSSI(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatWiFiAPRSSI start [" + srcVal + "]");

        dstStr = formatParams(srcVal, -999, -1);

        DebugLog.debugLog(TAG, "formatWiFiAPRSSI ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * The last slot's band is appended without a trailing separator by the caller; the value rule
     * is the same 0 to 99999.
     */
    private static String formatWiFiAPBand(int srcVal) {
        String dstStr;
        DebugLog.debugLog(TAG, "formatWiFiAPBand start [" + srcVal + "]");

        dstStr = formatParams(srcVal, 0, 99999);

        DebugLog.debugLog(TAG, "formatWiFiAPBand ret [" + dstStr + "]");

        return dstStr;
    }

    /**
     * ログ文字列に禁止文字があれば置換する
     *
     * @param srcStr     ログに記録または項目として表示したい文字列
     * @param forbidden 　置換対象の禁止文字
     * @param substitute 置換する文字
     * @return 変換結果文字列
     */
    private static String replaceForbiddenCharacter(String srcStr, String forbidden, String substitute) {

        // Delegates to replaceString, so null or empty input yields an empty string.
        String destString = replaceString(srcStr, forbidden, substitute);

        DebugLog.debugLog(TAG, "replaceForbiddenCharacter destString:" + destString);
        return destString;
    }


    /**
     * String.replace matches the literal text, not a regular expression, and replaces every
     * occurrence; null or empty input short-circuits to an empty string.
     */
    private static String replaceString(String srcStr, String from, String to) {

        String ret = "";

        if (srcStr == null || srcStr.equals("")) {
            ret = "";
            DebugLog.debugLog(TAG, "replaceString ret:" + ret);
            return ret;
        }

        ret = srcStr.replace(from, to);

        return ret;
    }

    /**
     * Byte length in UTF-8 is the measure used by every length limit in this class; e.g. "abc" is
     * 3 bytes, while each Japanese kana counts 3.
     */
    private static int getByte(String srcStr) {
        int ret;
        String charSet = "UTF-8";   // 対象文字列のcharset
        ret = getByte(srcStr, charSet);

        return ret;
    }

    /**
     * Returns 0 for null or empty input, and also if the charset name is unsupported. That cannot
     * happen for UTF-8, which every Java platform must support.
     */
    private static int getByte(String srcStr, String charSet) {
        int ret = 0;
        if (!(srcStr == null || srcStr.length() == 0)) {
            try {

                byte[] b = srcStr.getBytes(charSet);
                ret = b.length;

            } catch (UnsupportedEncodingException e) {
                //非対応文字エンコード

            }
        }

        return ret;
    }

    /**
     * パラメータを必要に応じて切り捨てる
     *
     * @param srcStr   入力文字列
     * @param max      最大バイト長
     * @param priority NONE：切捨てなし（最大バイト長を超える場合は空文字）
     *                 FOREWARD：先頭側を残して切捨て
     *                 BACKWARD：最後尾側を残して切捨て
     * @param pattern  HALF：半角文字 HALF_NUMERIC：半角数字
     * @return 切り捨て後文字列
     */
    private static String formatParams(String srcStr, int max, StringPriority priority, StringPattern pattern) {

        // Returns "" when the input is null or empty, fails the pattern check, or is over the
        // limit under NONE; otherwise the comma-free, possibly cut value.
        String destStr = "";
        DebugLog.debugLog(TAG, "formatParams start:" + srcStr);

        if (srcStr == null || srcStr.equals("")) {
            DebugLog.debugLog(TAG, "formatParams ret:" + destStr);
            return destStr;
        }

        //　半角文字チェック
        if (pattern == StringPattern.HALF) {
            // isHalfWidthAlphanumeric accepts any string whose characters each encode to one byte,
            // so punctuation and commas pass here and are stripped next.
            if (!isHalfWidthAlphanumeric(srcStr)) {
                destStr = "";
                DebugLog.debugLog(TAG, "formatParams HALF pattern err ret:" + destStr);
                return destStr;
            }
        } else if (pattern == StringPattern.HALF_NUMERIC) {
            if (!isHalfNumeric(srcStr)) {
                destStr = "";
                DebugLog.debugLog(TAG, "formatParams HALF_NUMERIC pattern err ret:" + destStr);
                return destStr;
            }
        } else {
            DebugLog.debugLog(TAG, "pattern is HALF_ALL");
        }

        //　禁止文字列の場合は置換
        String temp = replaceForbiddenCharacter(srcStr, FORBIDDEN_CHARACTER, SUBSTITUTE_CHARACTER);
        DebugLog.debugLog(TAG, "formatParams convertedStr:" + temp);

        int byteLen = getByte(temp);
        DebugLog.debugLog(TAG, "formatParams byteLength:" + byteLen);

        // Both pattern checks admit only one-byte characters, so byte length equals character
        // length here. That is what lets the substring calls below use max and byteLen as
        // character indexes.
        if (max < byteLen) {
            // NONE leaves destStr empty, so the whole value is dropped.
            if (priority == StringPriority.NONE) {
                DebugLog.debugLog(TAG, "formatParams priority NONE");
            } else if (priority == StringPriority.FOREWARD) {
                DebugLog.debugLog(TAG, "formatParams priority FOREWARD");
                destStr = temp.substring(0, max);
            } else if (priority == StringPriority.BACKWARD) {
                DebugLog.debugLog(TAG, "formatParams priority BACKWARD");
                // Keeps the last max characters: for a 35-byte name with max 30, substring(5)
                // removes the first five.
                destStr = temp.substring(byteLen - max);
            } else {
                DebugLog.errorLog(TAG, "formatParams priority error");
            }
        } else {
            destStr = temp;
        }

        DebugLog.debugLog(TAG, "formatParams ret:" + destStr);
        return destStr;

    }

    /**
     * パラメータの範囲が正しい場合は文字に変換して返送する
     *
     * @param val 入力パラメータ
     * @param min 最小値
     * @param max 最大値
     * @return 変換後文字列 範囲外は "" を返送
     */
    private static String formatParams(int val, int min, int max) {

        // Both bounds are inclusive; with -999 and -1, -45 gives "-45" and 0 gives "".
        String destStr = "";
        DebugLog.debugLog(TAG, "formatParams start:" + val);

        if (val < min || val > max) {
            DebugLog.debugLog(TAG, "formatParams range check err ret:" + destStr);
            return destStr;
        }

        destStr = Integer.toString(val);
        DebugLog.debugLog(TAG, "formatParams ret:" + destStr);
        return destStr;

    }

    /**
     * パラメータの範囲が正しい場合は文字に変換して返送する
     *
     * @param val 入力パラメータ
     * @param min 最小値
     * @param max 最大値
     * @return 変換後文字列 範囲外は "" を返送
     */
    private static String formatParams(long val, long min, long max) {

        // Same inclusive check as the int overload, for the long totals.
        String destStr = "";
        DebugLog.debugLog(TAG, "formatParams start:" + val);

        if (val < min || val > max) {
            DebugLog.debugLog(TAG, "formatParams range check err ret:" + destStr);
            return destStr;
        }

        destStr = Long.toString(val);
        DebugLog.debugLog(TAG, "formatParams ret:" + destStr);
        return destStr;

    }

    /**
     * パラメータの範囲が正しい場合は文字に変換して返送する
     *
     * @param val 入力パラメータ
     * @param min 最小値
     * @param max 最大値
     * @return 変換文字列 範囲外は "" を返送
     */
    private static String formatParams(float val, float min, float max, int maxLength, int digits, int digitsDecimalMax) {

        String destStr = "";
        int i = 0;
        String[] srcArray;
        String integerOrg;
        String decimalOrg;
        String integer = "";
        String decimal = "";
        String separator = ".";

        DebugLog.debugLog(TAG, "formatParams start [" + val + "]");

        // Bounds are inclusive, so 999.9 itself is accepted.
        if (val > max || val < min) {
            DebugLog.debugLog(TAG, "formatParams range error ret:" + destStr);
            return destStr;
        }

        // Float.toString gives the shortest decimal that identifies the float, e.g. 1.5f gives
        // "1.5" and 3f gives "3.0". For in-range values the split normally yields an integer part
        // and a fraction part.
        String srcStr = Float.valueOf(val).toString();
        DebugLog.debugLog(TAG, "srcStr:" + srcStr);

        srcArray = srcStr.split("\\.");
        for (i = 0; i < srcArray.length; i++) {
            DebugLog.debugLog(TAG, "srcArray[" + i + "]:" + srcArray[i]);
        }


        if (srcArray.length == 1) {
            integer = srcArray[0];
            integerOrg = srcArray[0];
            decimalOrg = "";
            decimal = "";

        } else if (srcArray.length == 2) {
            integer = srcArray[0];
            integerOrg = srcArray[0];
            decimalOrg = srcArray[1];
            // Fraction width is what remains of maxLength after the integer part and the point,
            // capped at digitsDecimalMax. With maxLength 5 and integer "999", 5 - 3 - 1 gives 1
            // digit; with "12", the 2 is capped to 1.
            int decimalLength = maxLength - integer.length() - separator.length();

            if (decimalLength > digitsDecimalMax) {
                decimalLength = digitsDecimalMax;
            }

            // Excess fraction digits are cut, not rounded: "1.99" becomes "1.9".
            if (decimalOrg.length() > decimalLength) {
                decimal = decimalOrg.substring(0, decimalLength);      //小数部抜き出し
            } else {
                decimal = decimalOrg;
            }

        } else {
            // Any split other than one or two parts cannot be read as integer and fraction, so the
            // column is left blank.
            DebugLog.debugLog(TAG, "input value error");
            return destStr;
        }

        DebugLog.debugLog(TAG, "integerOrg:" + integerOrg);
        DebugLog.debugLog(TAG, "decimalOrg:" + decimalOrg);
        DebugLog.debugLog(TAG, "integer:" + integer);
        DebugLog.debugLog(TAG, "decimal:" + decimal);

        StringBuilder sb = new StringBuilder("");
        sb.append(integer);
        // The point is written only when some fraction digits remain.
        if (decimal.length() > 0) {
            sb.append(separator);
            sb.append(decimal);
        }

        destStr = sb.toString();
        DebugLog.debugLog(TAG, "formatParams ret [" + destStr + "]");
        return destStr;

    }

    /**
     * パラメータの範囲が正しい場合は文字に変換して返送する
     *
     * @param val 入力パラメータ
     * @param min 最小値
     * @param max 最大値
     * @return 変換文字列 範囲外は "" を返送
     */
    private static String formatParams(double val, double min, double max, int maxLength, int digits, int digitsDecimalMax) {

        String destStr = "";
        int i = 0;
        String[] srcArray;
        String integerOrg;
        String decimalOrg;
        String integer = "";
        String decimal = "";
        String separator = ".";

        DebugLog.debugLog(TAG, "formatParams start [" + val + "]");

        if (val > max || val < min) {
            DebugLog.debugLog(TAG, "formatParams range error ret:" + destStr);
            return destStr;
        }

        // The value is first rendered by getIntegerDecimalDigitsForm with DOWN rounding, so the
        // split sees at most digitsDecimalMax fraction digits; 12.38 with 6 and 1 gives "12.3".
        String srcStr = getIntegerDecimalDigitsForm(val, digits, digitsDecimalMax);
        String latStr = srcStr;
        DebugLog.debugLog(TAG, "srcStr:" + srcStr);
        DebugLog.debugLog(TAG, "latStr:" + latStr);

        srcArray = srcStr.split("\\.");
        for (i = 0; i < srcArray.length; i++) {
            DebugLog.debugLog(TAG, "srcArray[" + i + "]:" + srcArray[i]);
        }

        if (srcArray.length == 1) {
            integer = srcArray[0];
            integerOrg = srcArray[0];
            decimalOrg = "";
            decimal = "";

        } else if (srcArray.length == 2) {
            integer = srcArray[0];
            integerOrg = srcArray[0];
            decimalOrg = srcArray[1];

            // Same width rule as the float overload. The range caps the integer part at six
            // digits, so with maxLength 8 at least one fraction digit fits.
            int decimalLength = maxLength - integer.length() - separator.length();
            DebugLog.debugLog(TAG, "maxLength:" + decimalLength);
            DebugLog.debugLog(TAG, "integerOrg.length():" + integer.length());
            DebugLog.debugLog(TAG, "decimalLength:" + decimalLength);

            // A non-positive budget drops both the fraction and its point.
            if (decimalLength <= 0) {
                decimal = "";
            } else {
                if (decimalLength > digitsDecimalMax) {
                    decimalLength = digitsDecimalMax;
                }

                if (decimalOrg.length() > decimalLength) {
                    decimal = decimalOrg.substring(0, decimalLength);      //小数部抜き出し
                } else {
                    decimal = decimalOrg;
                }
            }

        } else {
            DebugLog.debugLog(TAG, "input value error");
            return destStr;
        }

        DebugLog.debugLog(TAG, "integerOrg:" + integerOrg);
        DebugLog.debugLog(TAG, "decimalOrg:" + decimalOrg);
        DebugLog.debugLog(TAG, "integer:" + integer);
        DebugLog.debugLog(TAG, "decimal:" + decimal);

        StringBuilder sb = new StringBuilder("");
        sb.append(integer);
        if (decimal.length() > 0) {
            sb.append(separator);
            sb.append(decimal);
        }

        destStr = sb.toString();
        DebugLog.debugLog(TAG, "formatParams ret [" + destStr + "]");
        return destStr;

    }

    /**
     * SSID長の範囲が正しい場合は文字に変換して返送する
     *
     * @param srcStr 入力文字列
     * @param len    最大バイト長
     * @return 切り捨て後文字列  最後端からの切捨て
     */
    private static String formatParamsSSID(String srcStr, int len) {

        // Unlike formatParams, no character-class check is made, so multibyte SSIDs are kept and
        // cut by UTF-8 bytes instead of being rejected.
        String dstStr = "";
        int temp;

        DebugLog.debugLog(TAG, "formatParamsSSID start:" + srcStr);

        if (srcStr == null || srcStr.equals("")) {
            DebugLog.debugLog(TAG, "formatParamsSSID ret:" + dstStr);
            return dstStr;
        }

        //　禁止文字列の処理
        //FORBIDDEN_CHARACTERの置換
        dstStr = replaceForbiddenCharacter(srcStr, FORBIDDEN_CHARACTER, SUBSTITUTE_CHARACTER);
        DebugLog.debugLog(TAG, "formatParamsSSID convertedStr:" + dstStr);

        temp = getByte(dstStr);
        DebugLog.debugLog(TAG, "formatParamsSSID byteLength:" + temp);
        // Over the limit, the prefix is regrown one char at a time and re-encoded until its byte
        // count first exceeds len, and the chars before that point are kept. With len 20 and a
        // kana-only SSID, six kana take 18 bytes and the seventh raises it to 21, so six are kept.
        if (len < temp) {
            String str = "";
            String substring;
            int length = dstStr.length();
            for (int i = 0; i < length; i++) {
                substring = dstStr.substring(i, i + 1);
                str += substring;
                int byteLen = getByte(str);
                if (byteLen > len) {
                    // サロゲートペアの途中では切らない
                    dstStr = str.substring(0, Character.isLowSurrogate(substring.charAt(0)) ? i - 1 : i);
                    break;
                }
            }
        }


        DebugLog.debugLog(TAG, "formatParamsSSID ret:" + dstStr);
        return dstStr;

    }
    /**
     * 整数と小数点以下の桁数を指定した文字列を返す
     *
     * @return 指定した整数と小数点以下の桁数をもつ文字列
     */
    private static String getIntegerDecimalDigitsForm(double value, int integerDigits, int decimalDigits){
        // Builds a DecimalFormat pattern of integerDigits-1 optional digits, one required integer
        // digit, a point, one required fraction digit and decimalDigits-1 optional ones; for 6 and
        // 1 that is "#####0.0".
        String formattedStr;
        DebugLog.debugLog(TAG, "getIntegerDecimalDigitsForm src [" + value + "]");

        StringBuilder sb2 = new StringBuilder();
        for(int i = 0; i < (integerDigits - 1); i++){
            sb2.append("#");
        }
        sb2.append("0");
        sb2.append(".");
        sb2.append("0");
        for(int i = 0; i < (decimalDigits - 1); i++){
            sb2.append("#");
        }
        DebugLog.debugLog(TAG, "getIntegerDecimalDigitsForm format [" + sb2 + "]");

        final DecimalFormat df = new DecimalFormat(sb2.toString());
        // DOWN truncates toward zero, so 0.99 becomes "0.9", and the required digits make 5 print
        // as "5.0".
        df.setRoundingMode(RoundingMode.DOWN);
        // Fixing the symbols keeps '.' as the decimal separator whatever the device locale, which
        // the split on a point in the caller depends on.
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.JAPAN));         // 記号は日本ロケールに固定
        formattedStr = df.format(value);

        DebugLog.debugLog(TAG, "getIntegerDecimalDigitsForm formattedStr [" + formattedStr + "]");
        return formattedStr;
    }

    /**
     * Selects which parts formatDateString checks: ALL the 15-digit timestamp, DATE the 8-digit
     * date, HOUR a bare 2-digit hour.
     */
    private enum DateFlag {
        ALL,
        DATE,
        HOUR
    }

    /**
     * 固定文字列日付の文字列の日付フォーマットが指定フォーマットに合致する場合はそのまま返送する
     *
     * @param srcStr 入力文字列日付
     * @param len    入力バイト長
     * @return 変換後文字列 範囲外は "" を返送 日付に不正があった場合は""を返送
     */
    private static String formatDateString(String srcStr, int len, DateFlag dateFlag) {

        // The len argument must match the flag's layout (15, 8 or 2). The whole string is checked
        // for digits and length first, which guarantees the Integer.valueOf calls below only ever
        // see digits.
        String destString = "";
        DebugLog.debugLog(TAG, "formatDateString start:" + srcStr);

        if (srcStr == null || srcStr.equals("")) {
            DebugLog.debugLog(TAG, "formatDateString blank or null ret:" + destString);
            return destString;
        }

        // 半角数字チェック
        if (!isHalfNumeric(srcStr)) {
            DebugLog.debugLog(TAG, "formatDateString numeric check error ret:" + destString);
            return destString;
        }

        int byteLen = getByte(srcStr);
        DebugLog.debugLog(TAG, "formatDateString len:" + byteLen);

        if (byteLen != len) {
            DebugLog.debugLog(TAG, "formatDateString range error:" + destString);
            return destString;
        }

        int start = 0;
        int end = 0;
        Integer temp;


        // Year, month and day occupy characters 0-3, 4-5 and 6-7; each part is checked only
        // against its own fixed range.
        if (dateFlag == DateFlag.ALL || dateFlag == DateFlag.DATE) {
            start = 0;

            end = start + 4;
            temp = Integer.valueOf(srcStr.substring(start, end));
            if (temp < 1970 || temp > 9999) {
                destString = "";
                DebugLog.debugLog(TAG, "formatDateString year range error:" + destString);
                return destString;
            }

            start = end;
            end = start + 2;
            temp = Integer.valueOf(srcStr.substring(start, end));
            if (temp < 1 || temp > 12) {
                destString = "";
                DebugLog.debugLog(TAG, "formatDateString month range error:" + destString);
                return destString;
            }

            start = end;
            end = start + 2;
            temp = Integer.valueOf(srcStr.substring(start, end));
            if (temp < 1 || temp > 31) {
                destString = "";
                DebugLog.debugLog(TAG, "formatDateString day range error:" + destString);
                return destString;
            }
        } else {
            // HOUR has no date prefix, so the hour is read from the start of the string.
            start = 0;
            end = 0;
        }

        if (dateFlag == DateFlag.ALL || dateFlag == DateFlag.HOUR) {
            start = end;
            end = start + 2;
            temp = Integer.valueOf(srcStr.substring(start, end));
            if (temp < 0 || temp > 23) {
                destString = "";
                DebugLog.debugLog(TAG, "formatDateString hour range error:" + destString);
                return destString;
            }
        }

        // Minute, second and the final single digit (characters 10-11, 12-13 and 14) are checked
        // only for ALL. "202401151230455" splits into 2024, 01, 15, 12, 30, 45 and 5 and is
        // returned unchanged.
        if (dateFlag == DateFlag.ALL) {
            start = end;
            end = start + 2;
            temp = Integer.valueOf(srcStr.substring(start, end));
            if (temp < 0 || temp > 59) {
                destString = "";
                DebugLog.debugLog(TAG, "formatDateString minute range error:" + destString);
                return destString;
            }

            start = end;
            end = start + 2;
            temp = Integer.valueOf(srcStr.substring(start, end));
            if (temp < 0 || temp > 59) {
                destString = "";
                DebugLog.debugLog(TAG, "formatDateString second range error:" + destString);
                return destString;
            }

            start = end;
            end = start + 1;
            temp = Integer.valueOf(srcStr.substring(start, end));
            if (temp < 0 || temp > 9) {
                destString = "";
                DebugLog.debugLog(TAG, "formatDateString min second range error:" + destString);
                return destString;
            }
        }

        // Valid input is returned as-is; nothing is reformatted.
        destString = srcStr;

        DebugLog.debugLog(TAG, "formatDateString ret:" + destString);
        return destString;
    }

    /**
     * 半角アルファベットと記号による文字列かどうかを調べる
     *
     * @param target 対象文字列
     * @return true:包括する false: 包括しない
     */
    private static boolean isHalfWidthAlphanumeric(String target) {

        // Compares char count with byte count in the platform default charset, which is UTF-8 on
        // Android. The result is true only when every char encodes to one byte, so letters,
        // digits, punctuation and spaces all pass; null or empty gives false.
        boolean hit = false;

        if (target != null && target.length() != 0) {
            if (target.length() == target.getBytes().length) {
                hit = true;
            }
        }

        return hit;
    }

    /**
     * 半角数字のみからなる文字列かどうかを調べる
     *
     * @param target 対象文字列
     * @return true:包括する false: 包括しない
     */
    private static boolean isHalfNumeric(String target) {

        // The anchored starred pattern matches only when every char is an ASCII digit 0-9. The
        // guard rules out the empty string, which the pattern alone would accept.
        boolean hit = false;

        if (target != null && target.length() != 0) {
            final Pattern p = Pattern.compile("^[0-9]*$");
            final Matcher m = p.matcher(target); // get a matcher object
            hit = m.find();
        }

        return hit;
    }

    /**
     * Character rule for formatParams: HALF allows any one-byte characters, HALF_NUMERIC digits
     * only.
     */
    private enum StringPattern {
    /** strings is all half character */
        HALF,
        /** strings is half character and numeric */
        HALF_NUMERIC
    }


    /**
     * How formatParams handles a value over its byte limit: NONE drops it, FOREWARD keeps the
     * first max characters, BACKWARD the last max.
     */
    private enum StringPriority {
        NONE,
        FOREWARD,
        BACKWARD
    }

}
