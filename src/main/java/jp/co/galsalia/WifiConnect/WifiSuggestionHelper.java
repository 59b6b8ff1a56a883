/*
 * Supplies a new, empty WifiNetworkSuggestion.Builder on each call, with nothing preset.
 */
package jp.co.galsalia.WifiConnect;

import android.net.wifi.WifiNetworkSuggestion;

public abstract class WifiSuggestionHelper {
	public static WifiNetworkSuggestion.Builder createSuggestionBuilder() {
		return new WifiNetworkSuggestion.Builder();
	}
}
