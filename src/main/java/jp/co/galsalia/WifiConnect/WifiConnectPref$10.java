package jp.co.galsalia.WifiConnect;

import android.view.View;

/**
 * Opens a fixed product page. activity must be set before a click.
 */
class WifiConnectPref$10 implements View.OnClickListener
{
	WifiConnectPref activity;
	@Override
	public void onClick( View v ) {
		CustomizeBase.openUrl( activity, "http://www.vendor.example/products/index.html" );
	}
}
