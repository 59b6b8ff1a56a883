package jp.co.galsalia.WifiConnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps the service's VPN broadcast actions to status text for fragment, which must be set before
 * registering.
 */
class WifiConnectPref$WifiConnectPrefFragment$5 extends BroadcastReceiver
{
	WifiConnectPref.WifiConnectPrefFragment fragment;
	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		// A null action becomes empty so the equals checks cannot throw. Unknown actions are
		// ignored.
		if( action == null ) {
			action = "";
		}
		if( action.equals( "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_VPN_DISCONNECT") ) {
			WifiConnectPref.WifiConnectPrefFragment.updateVpnStatus( fragment, CustomizeBase.getStringResource( "vpn_manual_status_disconnect" ) );
		} else if( action.equals( "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_VPN_CONNECT" ) ) {
			WifiConnectPref.WifiConnectPrefFragment.updateVpnStatus( fragment, CustomizeBase.getStringResource( "vpn_manual_status_connect" ) );
		} else if( action .equals(  "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_VPN_CONNECTING" ) ) {
			WifiConnectPref.WifiConnectPrefFragment.updateVpnStatus( fragment, CustomizeBase.getStringResource( "vpn_manual_status_connecting" ) );
		}
	}
}
