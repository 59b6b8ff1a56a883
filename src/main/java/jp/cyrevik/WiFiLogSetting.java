/*
 * Loads the Wi-Fi log settings from the app's own resources, looked up by name, into a
 * WiFiLogParameter. readSettingFile replaces the parameter object on each call and fills it field
 * by field. Integers go through getSettingDataInteger, which checks a per-key range and falls back
 * to a default; the version string and the SSID list come from string and array resources. A
 * missing resource never throws here: each helper returns its default and logs an error.
 */
package jp.cyrevik;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class WiFiLogSetting {

	private static final String TAG = "WiFiLogSetting";
	
	/**
	 * Holds defaults until readSettingFile runs; that method swaps in a new object, so callers
	 * should fetch it again through getWiFiLogParameter afterwards.
	 */
	private WiFiLogParameter mParameter = new WiFiLogParameter();
	
	WiFiLogParameter getWiFiLogParameter() {
		return mParameter;
	}
	
	void readSettingFile(Context context) {
		
		DebugLog.debugLog(TAG, "start - readSettingFile(context)");
		
		mParameter = new WiFiLogParameter();
		
		// パラメータバージョン
		DebugLog.infoLog(TAG, "■動作パラメータ");
		// Dots are removed before parsing, so 10.00.00 becomes 100000 and is kept, while 1.0.0
		// becomes 100, falls below the range and is replaced by 999999.
		String paramVersion = getSettingDataString(context, "param_version").replace(".", "");
		int version = 999999;
		try {
			// A missing resource yields an empty string, which fails to parse and also falls back
			// to 999999.
			version = Integer.parseInt(paramVersion);
		} catch (NumberFormatException e) {
			DebugLog.errorLog(TAG, "parameter version is NumberFormatException. set defaultValue = " + 999999);
			version = 999999;
		}
		if (version < 100000 || 999999 < version) {
			DebugLog.errorLog(TAG, "parameter version is out of range. set defaultValue = " + 999999);
			version = 999999;
		}
		// Stored back as digits without dots, so the dotted form from the resource is not kept.
		mParameter.mParamVersion = Integer.toString(version);
		
		// ログ保存最大件数
		mParameter.mMaxLogCount = getSettingDataInteger(context, "max_log_count",
				1, 9999, 100);
		
		// wifi-connectログ保存最大件数(1日単位)
		mParameter.mDailyMaxConnectLogCount = getSettingDataInteger(context, "daily_max_connect_log_count",
				0, 9999, 20);
		// wifi-disconnectログ保存最大件数(1日単位)
		mParameter.mDailyMaxDisconnectLogCount = getSettingDataInteger(context, "daily_max_disconnect_log_count",
				0, 9999, 20);
		// wifi-qualityログ保存最大件数(1日単位)
		mParameter.mDailyMaxQualityLogCount = getSettingDataInteger(context, "daily_max_quality_log_count",
				0, 9999, 20);
		
		// wifiログ保存 記録間隔(秒) 1分～1日
		mParameter.mQualityLogSpan = getSettingDataInteger(context, "quality_log_span",
				60, 86400, 600);
		
		// wifiログ_測定対象SSID
		mParameter.mTargetSSID = getSettingDataStringList(context, "target_ssid");
		
		// ログ送信間隔設定
		mParameter.mSendLogSpan = getSettingDataInteger(context, "send_log_span",
				0, 1, 0);
		
		DebugLog.debugLog(TAG, "end - readSettingFile(context)");
	}
	
	/**
	 * Reads an integer resource by name and returns it only when min <= value <= max. For example,
	 * a quality_log_span of 30 lies outside 60 to 86400 and gives the default 600; a missing
	 * resource also gives the default.
	 */
	private int getSettingDataInteger(Context context, String key, int min, int max, int defaultValue) {
		
		int ret = defaultValue;
		
		// getIdentifier returns 0 when the app's package has no resource of that name and type.
		int resid = context.getResources().getIdentifier(key, "integer", context.getPackageName());
		
		if (resid != 0) {
			ret = context.getResources().getInteger(resid);
			if( (min <= ret) && (ret <= max) ) {
				// 取得成功
				DebugLog.infoLog(TAG, key + " = " + ret);
			} else {
				// Range Error
				DebugLog.debugLog(TAG, "getSettingDataInteger range error ret:" + ret);
				DebugLog.errorLog(TAG, key + " is out of range. set defaultValue = " + defaultValue);
				ret = defaultValue;
			}
		} else {
			// 取得失敗=データ無し
			DebugLog.debugLog(TAG, "getSettingDataInteger cannot resource ret:" + ret);
			DebugLog.errorLog(TAG, key + " is not listed in xml. set defaultValue = " + ret);
		}
		return ret;
	}
	
	/**
	 * Returns the empty string when the resource is missing; readSettingFile relies on that string
	 * failing the integer parse.
	 */
	private String getSettingDataString(Context context, String key) {

		String ret = "";
		
		int resid = context.getResources().getIdentifier(key, "string", context.getPackageName());
		
		if (resid != 0) {
			ret = context.getResources().getString(resid);
			// 取得成功
			DebugLog.infoLog(TAG, key + " = " + ret);
		} else {
			// 取得失敗=データ無し
			DebugLog.errorLog(TAG, "getSettingDataString cannot resource ret:" + ret);
		}
		return ret;
	}

	private List<String> getSettingDataStringList(Context context, String key) {

		List<String> ret = new ArrayList<String>();
		
		int resid = context.getResources().getIdentifier(key, "array", context.getPackageName());
		
		if (resid != 0) {
			// Arrays.asList gives a fixed-size list backed by the resource array, so callers
			// cannot add or remove SSIDs; a missing array leaves the empty, modifiable ArrayList
			// instead.
			ret = Arrays.asList(context.getResources().getStringArray(resid));
			// 取得成功
			DebugLog.infoLog(TAG, key + " = " + ret);
		} else {
			// 取得失敗=配列無し
			DebugLog.errorLog(TAG, "getSettingDataStringList cannot resource ret:" + ret);
		}
		return ret;
	}
}
