/*
 * Holds one access point's BSSID, SSID, signal level, frequency and timestamp, set only through a
 * constructor.
 */
package jp.cyrevik;

class WiFiApScanResult{
	private String BSSID = null;
	private String SSID = null;
	private int RSSI = 0;
	private int BAND = -1;
	private long timestamp = 0L;
	
	WiFiApScanResult(String bssid, String ssid, int rssi, int band,
			long timestamp) {
		BSSID = bssid;
		SSID = ssid;
		RSSI = rssi;
		BAND = band;
		this.timestamp = timestamp;
	}
	
	/**
	 * Used when no timestamp could be read; timestamp then stays 0.
	 */
	WiFiApScanResult(String bssid, String ssid, int rssi, int band) {
		BSSID = bssid;
		SSID = ssid;
		RSSI = rssi;
		BAND = band;
	}
	
	String getBSSID() {
		return BSSID;
	}
	
	String getSSID() {
		return SSID;
	}
	
	int getRSSI() {
		return RSSI;
	}
	
	int getBAND() {
		return BAND;
	}
	
	long getTimestamp() {
		return timestamp;
	}
}
