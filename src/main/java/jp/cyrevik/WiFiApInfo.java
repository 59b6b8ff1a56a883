/*
 * Fills the access-point part of a DataWiFiLogInput from a Wi-Fi scan list. getWiFiApBand and
 * getWiFiApRSSI look up the connected AP by BSSID. setWiFiApInfo wraps every scan entry through
 * sortWiFiApList, which orders them newest first when all timestamps are readable. It then drops
 * the connected AP and writes four parallel lists back to the log input. The Context given at
 * construction is only passed on to UtilSystem.getScanResultTimeStamp.
 */
package jp.cyrevik;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class WiFiApInfo {

	// ログ表示用
	private final String mTAG = "WiFiApInfo";

	// コンテキスト
	private Context mContext = null;

	/****
	 * WiFiApInfo
	 * コンストラクタ
	 * @param     Context context         コンテキスト
	 */
	WiFiApInfo(Context con) {
		DebugLog.debugLog(mTAG,"start - WiFiApInfo(Context)");

		mContext =con;

		DebugLog.debugLog(mTAG,"end - WiFiApInfo(Context)");
	}

	/****
	 * getWiFiApBand
	 * 接続APの周波数帯取得処理
	 * @param     List<ScanResult>   Wi-FiAPリスト
	 * @param     DataWiFiLogInput   ログ情報
	 * @return    int
	 */
	int getWiFiApBand(List<ScanResult> apList
			, DataWiFiLogInput wiFiLogInput){
		DebugLog.debugLog(mTAG,"start - getWiFiApBand(List<ScanResult>)");
		// -1 is returned when the list is null or empty or when no entry matches.
		int nApBand    = -1;

		// Must be non-null whenever apList has entries, since equals is called on it for each
		// result.
		String sActiveAPBSSID = wiFiLogInput.getActiveAPBSSID();

		if (apList != null && apList.size() > 0) {
			for (ScanResult result : apList) {
				// The first BSSID match wins. frequency is in MHz, so 2437 lies in the 2.4 GHz
				// band and 5180 in the 5 GHz band.
				if (sActiveAPBSSID.equals(result.BSSID)) {
					nApBand = result.frequency;
					DebugLog.debugLog(mTAG,"end - getWiFiApBand(List<ScanResult>)");
					return nApBand;
				}
			}
		}

		DebugLog.debugLog(mTAG,"end - getWiFiApBand(List<ScanResult>)");
		return nApBand;
	}

	/****
	 * getWiFiApRSSI
	 * 接続APの電波強度取得処理
	 * @param     List<ScanResult>   Wi-FiAPリスト
	 * @param     DataWiFiLogInput   ログ情報
	 * @return    int
	 */
	int getWiFiApRSSI(List<ScanResult> apList
			, DataWiFiLogInput wiFiLogInput){
		DebugLog.debugLog(mTAG,"start - getWiFiApRSSI(List<ScanResult>)");
		int nApRssi    = -1;

		String sActiveAPBSSID = wiFiLogInput.getActiveAPBSSID();

		if (apList != null && apList.size() > 0) {
			for (ScanResult result : apList) {
				if (sActiveAPBSSID.equals(result.BSSID)) {
					// level is the signal strength in dBm, usually negative, such as -65.
					nApRssi = result.level;
					DebugLog.debugLog(mTAG,"end - getWiFiApRSSI(List<ScanResult>)");
					return nApRssi;
				}
			}
		}

		DebugLog.debugLog(mTAG,"end - getWiFiApRSSI(List<ScanResult>)");
		return nApRssi;
	}

	/****
	 * setWiFiApInfo
	 * 近辺のWiFiAPの情報をセットします。
	 * @param     List<ScanResult>   Wi-FiAPリスト
	 * @param     DataWiFiLogInput   ログ情報
	 */
	void setWiFiApInfo(List<ScanResult> apList
						, DataWiFiLogInput wiFiLogInput) {
		DebugLog.debugLog(mTAG,"start - setWiFiApInfo(List<ScanResult>, DataWiFiLogInput)");

		// Four parallel lists in which index i always describes the same access point, so all four
		// are appended together.
		ArrayList<String> slistBssidWiFiAP = new ArrayList<String>();
		ArrayList<String> slistSsidWiFiAP  = new ArrayList<String>();
		ArrayList<Integer> nlistRssiWiFiAP = new ArrayList<Integer>();
		ArrayList<Integer> nlistBandWiFiAP = new ArrayList<Integer>();

		if(apList != null && apList.size() > 0) {
			DebugLog.debugLog(mTAG,"apList.size() = " + apList.size());
			// Wraps the entries and, when every timestamp could be read, orders them newest first;
			// otherwise scan order is kept.
			ArrayList<WiFiApScanResult> arrayList = sortWiFiApList(apList);
			String sActiveAPBSSID = wiFiLogInput.getActiveAPBSSID();
			String sActiveAPSSID = wiFiLogInput.getActiveAPSSID();
			for (WiFiApScanResult scanResult : arrayList) {
				// The connected AP is left out, so the lists hold only other nearby APs. If the
				// active BSSID or SSID is null, nothing is excluded.
				boolean bConAP = chkConnectWiFiAp(scanResult, sActiveAPBSSID,sActiveAPSSID);
				if(!bConAP) {
					slistBssidWiFiAP.add(scanResult.getBSSID());
					slistSsidWiFiAP.add(scanResult.getSSID());
					nlistRssiWiFiAP.add(scanResult.getRSSI());
					nlistBandWiFiAP.add(scanResult.getBAND());
				}
			}
		} else {
			DebugLog.debugLog(mTAG,"apList null");
			// For a null or empty scan, one placeholder entry ("", "", RSSI 0, band -1) is added,
			// so each list holds exactly one element.
			slistBssidWiFiAP.add("");
			slistSsidWiFiAP.add("");
			nlistRssiWiFiAP.add(0);
			nlistBandWiFiAP.add(-1);
		}

		// The log input's AP lists are replaced even when every AP was filtered out, which leaves
		// them empty.
		wiFiLogInput.setWiFiAPBSSID(slistBssidWiFiAP);
		wiFiLogInput.setWiFiAPSSID(slistSsidWiFiAP);
		wiFiLogInput.setWiFiAPRSSI(nlistRssiWiFiAP);
		wiFiLogInput.setWiFiAPBand(nlistBandWiFiAP);

		DebugLog.debugLog(mTAG,"end - setWiFiApInfo(List<ScanResult>, DataWiFiLogInput)");
	}//end:setWiFiApInfo

	/****
	 * chkConnectWiFiAp
	 * 近辺のAPリストから自AP(接続しているAP)があるかを調べます。
	 * @param     scanResult  Wi-Fi AP情報
	 * @param     sBssid      接続しているAPのbssid
	 * @param     sSsid       接続しているAPのssid
	 * @return    boolean     true: 接続しているAPあり, false: なし
	 */
	private boolean chkConnectWiFiAp(WiFiApScanResult scanResult, String sBssid, String sSsid){
		boolean bRet = false;

		if(null == sBssid || null == sSsid) {
			return bRet;
		}

		DebugLog.debugLog(mTAG, "Connect sBssid" + sBssid+ " Connect sSsid="
				+ sSsid);
		// Double quotes are stripped from the connected SSID, so a quoted "Home" compares equal to
		// a scanned SSID of Home.
		sSsid = sSsid.replaceAll("\"", "");

		// Both BSSID and SSID must match; a BSSID match alone does not count as the connected AP.
		if(sBssid.equals(scanResult.getBSSID()) && sSsid.equals(scanResult.getSSID())) {
			bRet = true;
			DebugLog.debugLog(mTAG, "bRet = true  sBssid=" + sBssid + " sSsid=" + sSsid);
		}

		return bRet;
	}//end:chkConnectWiFiAp

	/****
	 * sortWiFiApList
	 * WiFi AP情報を受信時間の新しい順に並び替えます
	 * (timestampを取得できないAPがある場合は並び替えません)
	 * @param     List<ScanResult>   Wi-FiAPリスト
	 * @return    ArrayList<WiFiApScanResult>  WiFi AP情報リスト
	 */
	private ArrayList<WiFiApScanResult> sortWiFiApList(List<ScanResult> apList) {
		DebugLog.debugLog(mTAG,"start - sortWiFiApList(List<ScanResult>)");

		ArrayList<WiFiApScanResult> arrayList = new ArrayList<WiFiApScanResult>();
		// Cleared as soon as one entry lacks a timestamp, which turns off sorting for the whole
		// list.
		boolean bAllTimestamps = true;

		for (ScanResult result : apList) {
			Long lTimeStamp = UtilSystem.getScanResultTimeStamp(mContext,result);
			// The Long is unboxed for the comparison with -1.
			if (lTimeStamp != -1) {
				DebugLog.infoLog(mTAG,"-----");
				DebugLog.infoLog(mTAG,"result.BSSID = " + result.BSSID);
				DebugLog.infoLog(mTAG,"result.SSID = " + result.SSID);
				DebugLog.infoLog(mTAG,"result.level = " + result.level);
				DebugLog.infoLog(mTAG,"result.frequency = " + result.frequency);
				DebugLog.infoLog(mTAG,"timestamp add :" + lTimeStamp);
				arrayList.add(new WiFiApScanResult(result.BSSID, result.SSID,
						result.level,result.frequency,
						lTimeStamp));
			} else {
				// Entries without a readable timestamp keep the default timestamp of 0.
				arrayList.add(new WiFiApScanResult(result.BSSID, result.SSID,
						result.level,result.frequency));
				bAllTimestamps = false;
			}
		}

		// An ascending sort followed by a reverse gives newest first: timestamps 100, 300, 200
		// become 100, 200, 300 and then 300, 200, 100.
		if(bAllTimestamps) {
			Collections.sort(arrayList, new WiFiApListComparator());
			Collections.reverse(arrayList);
		}

		DebugLog.debugLog(mTAG,"end - sortWiFiApList(List<ScanResult>)");
		return arrayList;
	}//end:sortWiFiApList
}
