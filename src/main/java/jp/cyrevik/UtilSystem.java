/*
 * Static Android helpers, used among others by WiFiApInfo, that read device state: app version, a
 * random UUID, airplane mode, screen, standby and Doze state, Wi-Fi enablement and scan results,
 * plus timestamp strings. The methods share no state beyond the log tag. Each takes a Context
 * where it needs a system service and picks an API path by comparing Build.VERSION.SDK_INT with a
 * version code. Caught failures are logged and turned into neutral results (null, false or -1)
 * instead of being rethrown. getScanResultTimeStamp reads a ScanResult field by reflection, and
 * WiFiApInfo relies on its -1 result to decide whether to sort.
 */
package jp.cyrevik;

import android.annotation.TargetApi;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class UtilSystem {

    /**
     * Tag passed to every DebugLog call in this class.
     */
    private static final String mTAG = "UtilSystem";

    /**
     * Returns the package's versionName, or null when no PackageManager is available or the
     * package is not installed; NameNotFoundException is printed and swallowed.
     */
    static String getApplicationVersion(Context con, String packageName) {
        DebugLog.debugLog(mTAG,"start - getApplicationVersion(Context, String)");

        PackageManager pmgr = con.getPackageManager();
        if( null == pmgr) {
            return null;
        }

        //get application version
        String appVer =  null;
        try {
            // GET_ACTIVITIES also asks for activity info, though only versionName is read.
            PackageInfo piData =  pmgr.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appVer = piData.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DebugLog.debugLog(mTAG,"end - getApplicationVersion(Context, String)");

        return appVer;
    }

    /****
     * getUuid
     * uuidを返します。
     * @return   UUID  uuid
     */
    static UUID getUuid() {
        DebugLog.debugLog(mTAG,"start - getUuid()");

        // A new random UUID on each call, so a caller that needs a stable identifier must keep the
        // first value.
        UUID uuid = UUID.randomUUID();

        DebugLog.debugLog(mTAG,"end - getUuid()");

        return uuid;
    }

    /****
     * checkAirPlaneModeOn
     *
     * 機内モードチェックします。
     * @return   boolean
     */
    static boolean checkAirPlaneModeOn(Context con) {
        DebugLog.debugLog(mTAG, "start - checkAirPlaneModeOn(Context)");

        // Stays false unless the setting reads exactly 1, and every error path below also leaves
        // it false.
        boolean bRet = false;

        // Below API 17 the airplane flag is read from Settings.System. From 17 on it is read from
        // Settings.Global, reached through reflection.
        if(Build.VERSION_CODES.JELLY_BEAN_MR1 > Build.VERSION.SDK_INT) {
            try {
                // getInt without a default throws SettingNotFoundException when the key is
                // missing, which is handled below as off.
                int modeVal = Settings.System.getInt(con.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON);
                DebugLog.infoLog(mTAG, "end - checkAirPlaneModeOn(Context) ret = " + (modeVal == 1));
                if (modeVal == 1) {
                    bRet = true;
                }

            } catch (Settings.SettingNotFoundException e) {
                DebugLog.errorLog(mTAG, "SettingNotFoundException", e);
                DebugLog.debugLog(mTAG, "end - checkAirPlaneModeOn(Context) ret = " + bRet);

                bRet = false;
            }
        } else{
            ContentResolver cr = con.getContentResolver();
            int modeVal;

            try {
                Class<?> settingClass = Class.forName("android.provider.Settings$Global");
                Method getInt = settingClass.getMethod("getInt", ContentResolver.class, String.class);
                // getInt is static, so the receiver passed to invoke is null, and the boxed
                // Integer is unboxed into modeVal. A missing setting shows up here as an
                // InvocationTargetException that wraps the settings exception.
                modeVal = (Integer) getInt.invoke(null, cr, Settings.Global.AIRPLANE_MODE_ON);
                DebugLog.infoLog(mTAG, "end - checkAirPlaneModeOn(Context) ret = " + (modeVal == 1));
                if (modeVal == 1) {
                    bRet = true;
                }

            } catch (ClassNotFoundException e) {
                DebugLog.errorLog(mTAG, "ClassNotFoundException", e);
                bRet = false;
                DebugLog.debugLog(mTAG, "end3 - checkAirPlaneModeOn(Context)");

            } catch (NoClassDefFoundError e) {
                DebugLog.errorLog(mTAG, "NoClassDefFoundError", e);
                bRet = false;
                DebugLog.debugLog(mTAG, "end4 - checkAirPlaneModeOn(Context)");

            } catch (NoSuchMethodException e) {
                DebugLog.errorLog(mTAG, "NoSuchMethodException1", e);
                bRet = false;
                DebugLog.debugLog(mTAG, "end5 - checkAirPlaneModeOn(Context)");

            } catch (IllegalArgumentException e) {
                DebugLog.errorLog(mTAG, "IllegalArgumentException", e);
                bRet = false;
                DebugLog.debugLog(mTAG, "end6 - checkAirPlaneModeOn(Context)");

            } catch (IllegalAccessException e) {
                DebugLog.errorLog(mTAG, "IllegalAccessException", e);
                bRet = false;
                DebugLog.debugLog(mTAG, "end7 - checkAirPlaneModeOn(Context)");

            } catch (InvocationTargetException e) {
                DebugLog.errorLog(mTAG, "InvocationTargetException", e);
                bRet = false;
                DebugLog.debugLog(mTAG, "end8 - checkAirPlaneModeOn(Context)");
            }
        }

        return bRet;
    }

    /****
     * getDateTime
     * 日時を取得
     * @param    long            milliSec     ミリ秒単位の時間
     * @return   String          yyyyMMddHHmmssSSS変換した日時
     */
    static String getDateTime(long milliSec) {
        DebugLog.debugLog(mTAG, "start - getDateTime(long)");
        String dateTime = null;

        Date date = new Date(milliSec);
        // The pattern gives a fixed 17-digit string (4+2+2+2+2+2+3) in the device's default time
        // zone. A new formatter is made per call because SimpleDateFormat must not be shared
        // across threads.
        SimpleDateFormat outsdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.JAPAN);
        dateTime = outsdf.format(date);

        DebugLog.debugLog(mTAG, "end - getDateTime(long) ret=" + dateTime);

        return dateTime;
    }

    /****
     * getReadableDateTime
     * 日時を取得
     * @param    long            milliSec     ミリ秒単位の時間
     * @return   String          yyyy-MM-dd HH:mm:ss.SSS
     */
    static String getReadableDateTime(long milliSec) {
        String dateTime = null;
        Date date = new Date(milliSec);
        // Same fields as getDateTime but with separators, giving 23 characters, and without debug
        // logging.
        SimpleDateFormat outsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.JAPAN);
        dateTime = outsdf.format(date);
        return dateTime;
    }

    /****
     * getCurrentDateTimeTenths
     * 現在日時を取得
     * @return   String          yyyyMMddHHmmss + 1/10秒の桁に変換した日時
     */
    static String getCurrentDateTimeTenths() {
        DebugLog.debugLog(mTAG, "start - getDateTime()");

        Calendar calendar = Calendar.getInstance();
        // One clock reading feeds both the Date and the Calendar, so the seconds and the tenths
        // digit come from the same instant.
        long timeInMills = System.currentTimeMillis();
        Date date = new Date(timeInMills);
        calendar.setTimeInMillis(timeInMills);
        int milliSeconds = calendar.get(Calendar.MILLISECOND);
        SimpleDateFormat outsdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        String dateTime;
        // The leading digit of the millisecond value serves as tenths, so 456 ms gives "4". Values
        // below 100 have fewer than three digits, and 57 ms would wrongly give "5", so they map to
        // "0". The result is always 15 characters.
        if (milliSeconds < 100) {
            dateTime = outsdf.format(date)+"0";
        } else {
            dateTime = outsdf.format(date) + Integer.toString(milliSeconds).substring(0, 1);
        }

        DebugLog.debugLog(mTAG, "end - getDateTime()");

        return dateTime;
    }

    /****
     * isInteractive
     *
     * 画面がONになっているか否か判定します。
     * @param Context context コンテキスト
     * @return boolean true:画面ON、false:画面OFF
     */
    static boolean isInteractive(Context con) {
        DebugLog.debugLog(mTAG, "start - isInteractive()");

        PowerManager powerManager = (PowerManager)con.getSystemService(Context.POWER_SERVICE);
        boolean retScreen;
        // isScreenOn is used before API 21; from 21 on, isInteractive reports whether the device
        // is ready for user interaction.
        if( Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            retScreen = powerManager.isScreenOn();
        } else {
            retScreen = powerManager.isInteractive();
        }

        DebugLog.infoLog(mTAG, "end - isInteractive() ret = " + retScreen);

        return retScreen;
    }

    /****
     * isAppStandby
     *
     * アプリがスタンバイモードか否か判定します。
     * @param Context context コンテキスト
     * @return boolean true:スタンバイモードON、false:スタンバイモードOFF
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    static boolean isAppStandby(Context con){
        DebugLog.debugLog(mTAG, "start - isAppStandby(Context context)");

        // Returns false without touching UsageStatsManager whenever UtilCommon.isAtLeastM() is
        // false.
        if( !UtilCommon.isAtLeastM() ) {
            DebugLog.debugLog(mTAG, "end api level samll - isAppStandby(Context context)");
            return false;
        }

        UsageStatsManager usageStatsManager = (UsageStatsManager) con.getSystemService(
                Context.USAGE_STATS_SERVICE);

        // Asks about standby for this app's own package only.
        boolean retAppInactive =  usageStatsManager.isAppInactive(con.getPackageName());
        DebugLog.infoLog(mTAG, "end - isAppStandby(Context context) ret = " + retAppInactive);

        return retAppInactive;
    }

    /****
     * isDozeMode
     *
     * Dozeモードかどうかを判定します。
     * @param Context context コンテキスト
     * @return boolean true:Dozeモード中、false:Dozeモード中以外(Dozeモード・サポート外も含む)
     */
    static boolean isDozeMode(Context con){
        DebugLog.debugLog(mTAG, "start - isDozeMode(Context context)");

        // Same gate as isAppStandby: false whenever UtilCommon.isAtLeastM() is false.
        if (!UtilCommon.isAtLeastM()) {
            DebugLog.debugLog(mTAG, "end api level samll - isDozeMode(Context context)");
            return false;
        }

        boolean bRet = false;

        PowerManager powerManager = (PowerManager)con.getSystemService(Context.POWER_SERVICE);
        // isDeviceIdleMode reports whether the device is in idle (Doze) mode right now. No end log
        // is written on this path.
        bRet = powerManager.isDeviceIdleMode();

        return bRet;
    }


    /****
     * getApScanResult
     *
     * Apリストを取得
     * @param Context context コンテキスト
     */
    static List<ScanResult> getApScanResult(Context con) {
        DebugLog.debugLog(mTAG, "start - getApScanResult(Context context)");
        // WIFI_SERVICE is obtained through the application context rather than the passed-in
        // context.
        WifiManager wm = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> apList = null;
        // A null WifiManager yields a null list, which WiFiApInfo.setWiFiApInfo treats like an
        // empty scan.
        if (wm == null) {
            DebugLog.debugLog(mTAG, "end2 - getApScanResult(Context context)");
            return apList;
        }

        // Returns the results from the system's most recent scan; no new scan is started here.
        apList = wm.getScanResults();
        DebugLog.debugLog(mTAG, "end - getApScanResult(Context context)");
        return apList;
    }

    /****
     * getScanResultTimeStamp
     *
     * ScanResultのtimestampを取得する
     * @param Context    context コンテキスト
     * @param ScanResult scanResult
     */
    static Long getScanResultTimeStamp(Context con,ScanResult scanResult){
        DebugLog.debugLog(mTAG, "start - getScanResultTimeStamp(Context, ScanResult)");
        // -1 is the "no timestamp" sentinel. WiFiApInfo.sortWiFiApList keeps scan order when any
        // entry returns it, and below API 17 every entry does.
        Long ret = Long.valueOf(-1);

        //API 17未満の場合処理しない
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 > Build.VERSION.SDK_INT) {
            DebugLog.infoLog(mTAG, "API level is small.");

            DebugLog.debugLog(mTAG, "end2 - getScanResultTimeStamp(Context, ScanResult)");
            return ret;
        }

        Class scanResultClass = scanResult.getClass();
        try {
            // getDeclaredField looks only at the runtime class's own fields. setAccessible allows
            // a non-public field to be read, and f.get returns a boxed value that is cast to Long.
            Field f = scanResultClass.getDeclaredField("timestamp");
            f.setAccessible(true);
            ret = (Long) f.get(scanResult);
            // A null field value is also normalised to the -1 sentinel.
            if (null == ret) {
                ret = Long.valueOf(-1);
            }
        } catch (IllegalArgumentException e) {
            // Each failure path logs and returns -1 at once, skipping the final info log.
            DebugLog.errorLog(mTAG, "IllegalArgumentException", e);

            ret = Long.valueOf(-1);

            DebugLog.debugLog(mTAG, "end4 - getScanResultTimeStamp(Context, ScanResult)");
            return ret;
        } catch (IllegalAccessException e) {
            DebugLog.errorLog(mTAG, "IllegalAccessException", e);

            ret = Long.valueOf(-1);

            DebugLog.debugLog(mTAG, "end5 - getScanResultTimeStamp(Context, ScanResult)");
            return ret;
        } catch (NoSuchFieldException e) {
            DebugLog.errorLog(mTAG, "NoSuchFieldException", e);

            ret = Long.valueOf(-1);

            DebugLog.debugLog(mTAG, "end6 - getScanResultTimeStamp(Context, ScanResult)");
            return ret;
        }

        DebugLog.infoLog(mTAG, "end - getScanResultTimeStamp(Context, ScanResult) "+
                " timestamp = " + ret);
        return ret;
    }

    /****
     * isWifiEnabled
     * wifiのON/OFF状態チェック
     * @param    Context con  コンテキスト
     * @return   boolean     Wi-Fi ON/OFF判定結果（true:ON,false:OFF）
     */
    static boolean isWifiEnabled(Context con) {
        DebugLog.debugLog(mTAG,"start - isWifiEnabled(Context)");

        // A missing WifiManager is reported as Wi-Fi off.
        WifiManager wm = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if ( null == wm ) {
            DebugLog.debugLog(mTAG, "end1 - isWifiEnabled(Context)");
            return false;
        }

        boolean bRet = wm.isWifiEnabled();
        DebugLog.infoLog(mTAG, "end2 - isWifiEnabled(Context) ret = " + bRet);

        return bRet;
    }
}
