package jp.co.galsalia.WifiConnect;

/**
 * This class has no members; the screen WifiConnectPref shows for request 1002.
 */
public class WifiConnectPrefSns extends MyPreferenceFragment {
}
