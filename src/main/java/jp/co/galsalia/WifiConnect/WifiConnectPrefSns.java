package jp.co.galsalia.WifiConnect;

/**
 * This class has no members.
 */
class WifiConnectPrefSns {
}
