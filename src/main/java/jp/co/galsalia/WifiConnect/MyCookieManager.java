package jp.co.galsalia.WifiConnect;

import java.net.CookieManager;

/**
 * Process-wide cookie handler that WLANControl installs with CookieHandler.setDefault for the
 * portal types that need cookies kept across requests, and removes again in finishLogin.
 */
class MyCookieManager extends CookieManager
{
	MyCookieManager()
	{
		super();
	}

	/**
	 * Starts from an empty cookie store.
	 */
	void init()
	{
		getCookieStore().removeAll();
	}
}
