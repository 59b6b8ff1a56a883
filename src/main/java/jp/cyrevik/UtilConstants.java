/*
 * Holds package-wide settings: the SDK version string, log version, build type and debug flags,
 * plus a debug directory path computed once from external storage when the class loads.
 */
package jp.cyrevik;

import android.os.Environment;

class UtilConstants {
    static String SDK_VERSION = "10.00.03";
    static int LOG_VERSION = 1;
    static String BUILD_TYPE_DEVELOP = "develop";
    static boolean DEBUG_FLAG_FILEOUTPUT = false;
    final static String DEBUG_EXTERNAL_DIRECTORY = (Environment.getExternalStorageDirectory() + "/wifilog_directory");
    static boolean mDebugOutputSendLog = false;

    UtilConstants() {
    }
}
