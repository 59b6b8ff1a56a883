/*
 * Serializable holder for one network's scan values, with public, mutable fields.
 */
package jp.co.galsalia.WifiConnect;

import java.io.Serializable;

public class WifiScanData implements Serializable {
	public int signalLevel = -999;
	public int signalQuality = 2;
	public int flags = 0;

	public int networkId = -1;
	public int priority = -1;

	public String ssid = null;
}
