/*
 * Stores a fixed set of time values and counters in SharedPreferences, with one package-level
 * getter and setter per key. Each of these passes its key to one of two synchronized private
 * methods. Those methods check the key against a whitelist that also fixes its stored type: two
 * keys hold long values and five hold int values. Both methods resolve the same file through
 * getPreference, which is named "cyrevik" from API 11 on. Setters write with commit, so the value
 * is stored before they return. Getters supply a default that is returned when the key was never
 * written or holds a value of another type.
 */
package jp.cyrevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * 
 * SharedPreferencesのUtil
 *
 */
class UtilSharedPreferences {
	/**
	 * Kept as a boxed Long so the long getters pass a Long default. A literal 0 would box to
	 * Integer and fail the (Long) cast in getPreferenceData. It would then come back as an Integer
	 * that the getter's own (Long) cast rejects.
	 */
	private final static Long DEFAULT_LONG_VALUE = 0L;

	// ================================
	// private method
	// ================================

	/**
	 * SharedPreferencesを取得します。
	 * @param ctx
	 * @return SharedPreferences
	 */
	private static SharedPreferences getPreference(Context ctx, String pref) {

		//バージョン確認
		// Below API 11 the default preferences file is used and pref is ignored, so values live in
		// a different file than on newer devices.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			//ver2.x系
			return PreferenceManager.getDefaultSharedPreferences(ctx);
		}
		//API11以上の場合
		return ctx.getSharedPreferences(pref, Context.MODE_PRIVATE);

	}

	/**
	 * Key/Valueを元にPreferenceの値を書き込みます。
	 * 許可している型となっていない場合は何もしません。
	 * @param ctx
	 * @param key
	 * @param value : int or long
	 * @return writing preference result
	 */
	private synchronized static boolean setPreferenceData(
			Context ctx, String key, Object value){
		DebugLog.debugLog("UtilSharedPreferences","start - setPreferenceData(Context,String,Object)");

		// Because both private methods are static synchronized, this method and getPreferenceData
		// lock the same class object, so reads and writes through this class never interleave.
		if(key == null || value == null){
			DebugLog.debugLog("UtilSharedPreferences","end2 - setPreferenceData(Context,String,Object)");
			return false;
		}

		SharedPreferences sharedPreferences = getPreference(ctx, "cyrevik");
		boolean result = false;

		// The key decides the stored type: these two keys must come with a Long, and the five
		// below with an Integer. Any other key writes nothing and returns false. A value of the
		// other boxed type throws ClassCastException, which this method does not catch.
		if(key.equals("log_send_next_time")
				|| key.equals("wifi_quality_collection_time") ){
			// commit writes synchronously and returns whether the write reached storage. Every
			// setter in this class ignores that result.
			result = sharedPreferences.edit().putLong(key, (Long) value).commit();

		}else if(key.equals("log_version")
				|| key.equals("log_count_wifi_connect")
				|| key.equals("log_count_wifi_quality")
				|| key.equals("log_count_wifi_disconnect")
				|| key.equals("log_collection_date")){
			result = sharedPreferences.edit().putInt(key, (Integer) value).commit();
		}
		DebugLog.debugLog("UtilSharedPreferences","end - setPreferenceData(Context,String,Object) Preference commit =" + result);

		return result;
	}

	/**
	 * 引数で指定されたKeyのPreferenceの値を返します。
	 * 許可していないKeyの場合はnullを、型が一致しない場合はデフォルト値を返します。
	 * @param ctx
	 * @param key
	 * @param defaultValue : Long or Int のデフォルト値
	 * @return preferenceData : preferenceから読み出したデータ
	 */
	private synchronized static Object getPreferenceData(Context ctx, String key, Object defaultValue){
		DebugLog.debugLog("UtilSharedPreferences","start - getPreferenceData(Context,String,Object)");

		if(key == null || defaultValue == null){
			DebugLog.debugLog("UtilSharedPreferences","end2 - setPreferenceData(Context,String,Object)");
			return null;
		}

		// The default is also the fallback when SharedPreferences throws ClassCastException
		// because the key holds a value of another type. In that case result keeps defaultValue.
		Object result = defaultValue;

		try{
			SharedPreferences sharedPreferences = getPreference(ctx, "cyrevik");

			if(key.equals("log_send_next_time")
					|| key.equals("wifi_quality_collection_time")){

				// getLong returns the given default when the key is absent, so a send time that
				// was never written reads as 0.
				result = Long.valueOf(sharedPreferences.getLong(key, (Long) defaultValue));

			}else if(key.equals("log_version")
					|| key.equals("log_count_wifi_connect")
					|| key.equals("log_count_wifi_quality")
					|| key.equals("log_count_wifi_disconnect")
					|| key.equals("log_collection_date")){
				result = Integer.valueOf(sharedPreferences.getInt(key, (Integer) defaultValue));
			}else{
				// An unknown key yields null. Every getter in this class passes a whitelisted key,
				// so its unboxing cast never receives null from this branch.
				result = null;
			}

		} catch (ClassCastException e){
			DebugLog.errorLog("UtilSharedPreferences","ClassCastException1", e);
		}

		DebugLog.debugLog("UtilSharedPreferences","end - getPreferenceData(Context,String,Object) Preference commit =" + result);
		return result;
	}


	/**
	 * 現在のログデータのVersionを保存します。
	 * @param ctx
	 * @param version : versionID
	 */
	static void setLogVersion(Context ctx, int version){
		DebugLog.debugLog("UtilSharedPreferences","start - setLogVersion(Context, String) value = " + version);
		// The int argument autoboxes to Integer, which matches the int branch in
		// setPreferenceData. The long setters below likewise box to Long.
		setPreferenceData(ctx, "log_version", version);
		DebugLog.debugLog("UtilSharedPreferences","end - setLogVersion(Context, String)");
	}

	/**
	 * 現在のログデータのVersionを返します。
	 * 未設定の場合は-1を返します。
	 * @param ctx
	 * @return versionID
	 */
	static int getLogVersion(Context ctx){
		DebugLog.debugLog("UtilSharedPreferences","start - getLogVersion(Context)");
		// An unset version reads as -1, which keeps a never-stored version distinct from a stored
		// version 0.
		int result = (Integer) getPreferenceData(ctx, "log_version",-1);
		DebugLog.debugLog("UtilSharedPreferences","end - getLogVersion(Context)");
		return result;
	}

	/**
	 * ログ送信予定時刻を保存します。
	 * @param ctx
	 * @param time
	 */
	static void setLogSendNextTime(Context ctx, long time){
		DebugLog.debugLog("UtilSharedPreferences","start - setLogSendNextTime(Context, long) value = " + time);
		setPreferenceData(ctx, "log_send_next_time", time);
		DebugLog.debugLog("UtilSharedPreferences","end - setLogSendNextTime(Context, long)");
	}

	/**
	 * ログ送信予定時刻を返します。
	 * 未設定の場合は0を返します。
	 * @param ctx
	 * @return time
	 */
	static long getLogSendNextTime(Context ctx){
		DebugLog.debugLog("UtilSharedPreferences","start - getLogSendNextTime(Context)");
		// Passing DEFAULT_LONG_VALUE rather than a literal 0 keeps the default a Long, so an unset
		// send time reads as 0.
		long result = (Long) getPreferenceData(ctx, "log_send_next_time", DEFAULT_LONG_VALUE);
		DebugLog.debugLog("UtilSharedPreferences","end - getLogSendNextTime(Context)");
		return result;
	}

	/**
	 * Wi-Fi品質情報の取得予定時間を保存します。
	 * @param ctx
	 * @param time : 取得予定時間
	 */
	static void setWifiQualityCollectionTime(Context ctx, long time){
		DebugLog.debugLog("UtilSharedPreferences","start - setWifiQualityCollectionTime(Context, long) value = " + time);
		setPreferenceData(ctx, "wifi_quality_collection_time", time);

		DebugLog.debugLog("UtilSharedPreferences","end - setWifiQualityCollectionTime(Context, long)");
	}

	/**
	 * Wi-Fi品質情報の取得予定時間を返します。
	 * @param ctx
	 * @return Wi-Fi品質情報の取得予定時間
	 */
	static long getWifiQualityCollectionTime(Context ctx){
		DebugLog.debugLog("UtilSharedPreferences","start - getWifiQualityCollectionTime(Context)");

		// This getter uses the same Long default as the send time, so an unset collection time
		// also reads as 0.
		long result = (Long) getPreferenceData(ctx, "wifi_quality_collection_time", DEFAULT_LONG_VALUE);

		DebugLog.debugLog("UtilSharedPreferences","end - getWifiQualityCollectionTime(Context)");
		return result;
	}

	/**
	 * Wi-Fi接続情報のデータ数を保存します。
	 * @param ctx
	 * @param number : Wi-Fi接続情報のデータ数
	 */
	static void setLogCountWifiConnect(Context ctx, int number){
		DebugLog.debugLog("UtilSharedPreferences","start - setLogCountWifiConnect(Context, String) value = " + number);
		setPreferenceData(ctx, "log_count_wifi_connect", number);
		DebugLog.debugLog("UtilSharedPreferences","end - setLogCountWifiConnect(Context, String)");
	}

	/**
	 * Wi-Fi接続情報のデータ数を返します。
	 * 未設定の場合は0を返します。
	 * @param ctx
	 * @return データ数
	 */
	static int getLogCountWifiConnect(Context ctx){
		DebugLog.debugLog("UtilSharedPreferences","start - getLogCountWifiConnect(Context)");
		// Counters default to 0, so a counter that was never written reads the same as an empty
		// one.
		int result = (Integer) getPreferenceData(ctx, "log_count_wifi_connect", 0);
		DebugLog.debugLog("UtilSharedPreferences","end - getLogCountWifiConnect(Context)");
		return result;
	}

	/**
	 * Wi-Fi品質情報のデータ数を保存します。
	 * @param ctx
	 * @param number : Wi-Fi品質情報のデータ数
	 */
	static void setLogCountWifiQuality(Context ctx, int number){
		DebugLog.debugLog("UtilSharedPreferences","start - setLogCountWifiQuality(Context, String) value = " + number);
		setPreferenceData(ctx, "log_count_wifi_quality", number);
		DebugLog.debugLog("UtilSharedPreferences","end - setLogCountWifiQuality(Context, String)");
	}

	/**
	 * Wi-Fi品質情報のデータ数を返します。
	 * 未設定の場合は0を返します。
	 * @param ctx
	 * @return データ数
	 */
	static int getLogCountWifiQuality(Context ctx){
		DebugLog.debugLog("UtilSharedPreferences","start - getLogCountWifiQuality(Context)");
		int result = (Integer) getPreferenceData(ctx, "log_count_wifi_quality", 0);
		DebugLog.debugLog("UtilSharedPreferences","end - getLogCountWifiQuality(Context)");
		return result;
	}

	/**
	 * Wi-Fi接続解除情報のデータ数を保存します。
	 * @param ctx
	 * @param number : Wi-Fi接続解除情報のデータ数
	 */
	static void setLogCountWifiDisconnect(Context ctx, int number){
		DebugLog.debugLog("UtilSharedPreferences","start - setLogCountWifiDisconnect(Context, String) value = " + number);
		setPreferenceData(ctx, "log_count_wifi_disconnect", number);
		DebugLog.debugLog("UtilSharedPreferences","end - setLogCountWifiDisconnect(Context, String)");
	}

	/**
	 * Wi-Fi接続解除情報のデータ数を返します。
	 * 未設定の場合は0を返します。
	 * @param ctx
	 * @return データ数
	 */
	static int getLogCountWifiDisconnect(Context ctx){
		DebugLog.debugLog("UtilSharedPreferences","start - getLogCountWifiDisconnect(Context)");
		int result = (Integer) getPreferenceData(ctx, "log_count_wifi_disconnect", 0);
		DebugLog.debugLog("UtilSharedPreferences","end - getLogCountWifiDisconnect(Context)");
		return result;
	}

	/**
	 * ログを集計した日付を保存します。
	 * 数値は日付として「年月日」で表します。
	 * @param ctx
	 * @param logCollectionDate : 例)20140505
	 */
	static void setLogCollectionDate(Context ctx, int logCollectionDate){
		DebugLog.debugLog("UtilSharedPreferences","start - setLogCollectionDate(Context, String) value = " + logCollectionDate);
		// The value is stored as a plain int. An eight-digit year-month-day number stays well
		// below the int maximum of 2147483647.
		setPreferenceData(ctx, "log_collection_date", logCollectionDate);
		DebugLog.debugLog("UtilSharedPreferences","end - setLogCollectionDate(Context, String)");
	}

	/**
	 * ログを集計した日付を「年月日」で返します。
	 * 未設定の場合は0を返します。
	 * @param ctx
	 * @return logCollectionDate : 例)20140505
	 */
	static int getLogCollectionDate(Context ctx){
		DebugLog.debugLog("UtilSharedPreferences","start - getLogCollectionDate(Context)");
		// 0 cannot be an eight-digit date, so a result of 0 means no date has been stored.
		int result = (Integer) getPreferenceData(ctx, "log_collection_date", 0);
		DebugLog.debugLog("UtilSharedPreferences","end - getLogCollectionDate(Context)");
		return result;
	}
}
