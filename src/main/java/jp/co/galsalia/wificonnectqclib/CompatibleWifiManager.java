/*
 * Wraps a WifiManager, a BroadcastReceiver and a Context in public fields, with static accessors
 * that just read them. setWifiEnabled turns Wi-Fi on or off but refuses to enable it while the
 * access point is starting or on, reading that state by reflection on the WifiManager's hidden
 * constants and getWifiApState. If Wi-Fi is still shutting down when a switch-on is requested, it
 * skips the platform call, registers the receiver for Wi-Fi state changes on the caller's context
 * and reports success. Reflection failures are logged only when debug is set, and the normal path
 * then continues.
 */
package jp.co.galsalia.wificonnectqclib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;

public class CompatibleWifiManager {
	/**
	 * Turns on the Log.d tracing under the tag QC_Service for every instance.
	 */
	public static boolean debug;
	
    public WifiManager wifiManager;
    public BroadcastReceiver receiver;
    public Context context;

	public static BroadcastReceiver getReceiver(CompatibleWifiManager manager) {
		return manager.receiver;
	}

	public static Context getContext(CompatibleWifiManager manager) {
		return manager.context;
	}
	
	public boolean setWifiEnabled(Context callerContext, boolean enabled) {
		
		if(enabled) {
			try {
				Field enablingField = wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLING");
				Field enabledField = wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");

				int apEnabling = enablingField.getInt(wifiManager);
				int apEnabled = enabledField.getInt(wifiManager);
				int apState = (int) wifiManager.getClass().getMethod("getWifiApState").invoke(wifiManager);
				// Wi-Fi cannot be turned on while the access point (tethering) is on or starting
				if(apState == apEnabling || apState == apEnabled) {
						return false;
				}
			} catch (Exception e) {
				if(debug)Log.d("QC_Service", "setWifiEnabled " + e.toString());
			}
		}
		
		if(debug)Log.d("QC_Service", "setWifiEnabled " + enabled);
		// A switch-on that is already in progress counts as success without sending another
		// request.
		if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING && enabled){
			if(debug)Log.d("QC_Service", "setWifiEnabled WIFI_STATE_ENABLING");
			return true;
		} else if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING && enabled){
			if(debug)Log.d("QC_Service", "setWifiEnabled WIFI_STATE_DISABLING");
			IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
			// The caller's context is stored so that getContext returns the context the receiver
			// was registered on.
			context = callerContext;
			// Wi-Fi state changes are sticky broadcasts, so the returned intent is the last one
			// sent, or null if none was.
			Intent intent = context.registerReceiver(receiver, intentFilter);
			if(debug)Log.d("QC_Service", "setWifiEnabled intent=" + intent);
			return true;
		}
		
		// All other cases, including every switch-off, go straight to the platform call and return
		// its result.
		return wifiManager.setWifiEnabled(enabled);
	}

	public static WifiManager getWifiManager(CompatibleWifiManager manager) {
		return manager.wifiManager;
	}
}
