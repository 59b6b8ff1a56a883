/*
 * Lets callers add, enable, disable and remove Wi-Fi networks through one API that normally goes
 * straight to WifiManager. When CustomizeBase.isRestricted() is true, it keeps its own registry of
 * networks instead and turns enable and disable into adding and removing network suggestions (API
 * 29 and later). The registry is the static networks map keyed by unquoted SSID;
 * ConfiguredNetworkDB writes each change to SharedPreferences and reloads the saved entries when
 * the first instance is constructed. All instances share the static WifiManager, map and database,
 * and wifiManager stays null until that first construction. setWifiEnabled can put off enabling,
 * through a broadcast receiver, until the radio has finished turning off.
 */
package jp.co.galsalia.WifiConnect;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompatibleWifiManager {
	/**
	 * Held weakly so this class does not keep the context alive; public methods that check it
	 * return a failure value once it has been collected.
	 */
	private static WeakReference contextRef;
	private static WifiManager wifiManager;
	/**
	 * Registry of networks managed through suggestions, keyed by SSID with quotes stripped;
	 * ConfiguredNetworkDB keeps it and SharedPreferences in step.
	 */
	private static HashMap networks = new HashMap();
    private static CompatibleWifiManager.ConfiguredNetworkDB networkDb = null;
	/**
	 * Read once when the class loads; ConfiguredNetworkDB rebuilds stored configurations only for
	 * SSIDs found in these sets.
	 */
	private static final ArrayList customSsidSets = CustomizeBase.getAutoConnectSsidSets();
	/**
	 * Registered by setWifiEnabled while the radio is disabling. On the first broadcast where the
	 * state is no longer DISABLING, it unregisters itself so the retry runs once, then asks again
	 * to enable Wi-Fi.
	 */
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLING) {
				context.unregisterReceiver(wifiStateReceiver);
				setWifiEnabled(context, true);
			}
		}
	};

    public CompatibleWifiManager(Context context) {
    	// The static state is set up by the first construction, or again after the earlier context
    	// has been collected; while that context lives, a new instance reuses the existing
    	// WifiManager, registry and database.
    	if (null != contextRef && null!=contextRef.get()) return;
    	contextRef = new WeakReference(context);
  
    	wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The map is reset before the database is built because the ConfiguredNetworkDB
        // constructor refills it through getNetworks() from the saved preferences.
        networks = new HashMap();
        networkDb = new ConfiguredNetworkDB(context);
    }
    
    /**
     * Builds the suggestion form of a configuration. Returns null below API 29 and for enterprise
     * networks using SIM, AKA or AKA' methods, so callers must treat null as "cannot suggest".
     */
    private WifiNetworkSuggestion buildSuggestion(WifiConfiguration wifiConfig){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null;
        
        String password = "";
        // Only a PSK network with a non-empty key gets a passphrase; otherwise password stays
        // empty, and a non-enterprise network is then suggested with no passphrase.
        if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) && wifiConfig.preSharedKey !=null && !wifiConfig.preSharedKey.isEmpty()) 
	    	password = wifiConfig.preSharedKey;
        // Configurations carry the SSID in quotes, e.g. "\"Cafe\"" becomes Cafe, matching the
        // registry keys.
        String ssid = wifiConfig.SSID.replaceAll("\"", "");
    	WifiNetworkSuggestion.Builder suggestionBuilder =
    			WifiSuggestionHelper.createSuggestionBuilder()
				.setSsid(ssid)
				.setIsHiddenSsid(wifiConfig.hiddenSSID)
				.setIsAppInteractionRequired(true)
				.setIsUserInteractionRequired(false)
				.setIsMetered(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) 
        	suggestionBuilder.setIsInitialAutojoinEnabled(true);
    	if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
    		if (wifiConfig.enterpriseConfig.getEapMethod()==WifiEnterpriseConfig.Eap.SIM || wifiConfig.enterpriseConfig.getEapMethod()==WifiEnterpriseConfig.Eap.AKA || wifiConfig.enterpriseConfig.getEapMethod()==WifiEnterpriseConfig.Eap.AKA_PRIME) {
    			return null;
    		}
    		// Enterprise suggestions drop the app-interaction requirement set above.
    		suggestionBuilder.setWpa2EnterpriseConfig(wifiConfig.enterpriseConfig)
    			.setIsAppInteractionRequired(false);
    	}
    	else if (!password.isEmpty())     		
    		suggestionBuilder.setWpa2Passphrase(password.replaceAll("\"", ""));    	
    	
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) 
    		wifiConfig.setSecurityParams(WifiConfiguration.SECURITY_TYPE_OPEN);

        WifiNetworkSuggestion suggestion = suggestionBuilder.build();
		// Open networks are rebuilt from a Parcel so that, below API 30, the suggestion carries
		// this exact configuration rather than the one the builder produced.
		if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) 
	        	wifiConfig.setSecurityParams(WifiConfiguration.SECURITY_TYPE_OPEN);
	        
	        // Round-trip the suggestion through a Parcel; below API 30 its embedded configuration is replaced with the given one
	    	Parcel parcel = Parcel.obtain();
	    	suggestion.writeToParcel(parcel, 0);
	    	parcel.setDataPosition(0);
	    	// Reading the configuration moves the parcel position to the fields written after it.
	    	WifiConfiguration config = parcel.readParcelable(WifiConfiguration.class.getClassLoader());
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
		    	// This code expects two booleans, an int and a string after the configuration;
		    	// they are read and then written back in the same order behind the supplied
		    	// configuration.
		    	boolean appInteractionRequired = parcel.readBoolean();
		    	boolean userInteractionRequired = parcel.readBoolean();
		    	int suggestorUid =  parcel.readInt();
		    	String suggestorPackageName =  parcel.readString();
		    	parcel.setDataPosition(0);	    	
		    	parcel.writeParcelable(wifiConfig, 0);
		    	parcel.writeBoolean(appInteractionRequired);
		    	parcel.writeBoolean(userInteractionRequired);
		    	parcel.writeInt(suggestorUid);
		    	parcel.writeString(suggestorPackageName);
	    	}
	    	parcel.setDataPosition(0);
	    	try {
	    		// If recreation throws, the suggestion from the builder is returned as it was.
	    		suggestion = WifiNetworkSuggestion.CREATOR.createFromParcel(parcel);
	    	}
	    	catch (Exception e) {
	    		DebugLog.error(this, "createFromParcel failed");
	    	}
	    	parcel.recycle();
	    }
		return suggestion;
    }

    /**
     * Withdraws a registered suggestion and marks the entry disabled in both the registry and
     * preferences.
     */
    private void removeSuggestion(ConfiguredNetwork conf) {    	
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        if (null == conf) return;
		WifiConfiguration wifiConfig = conf.configuration;
		// Set before the early return, so it also applies to entries that are already off.
		wifiConfig.status = WifiConfiguration.Status.DISABLED;
        if (false == conf.enabled) return; // not registered
        WifiNetworkSuggestion suggestion = buildSuggestion(wifiConfig);
        if (null != suggestion) {
	        List<WifiNetworkSuggestion> suggestionsList = new ArrayList<WifiNetworkSuggestion>();
	        suggestionsList.add(suggestion);
			int status = wifiManager.removeNetworkSuggestions(suggestionsList);
	 		// REMOVE_INVALID is not logged, so a suggestion the platform no longer holds is not
	 		// treated as an error.
	 		if (WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS!=status && WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID!=status) {
				DebugLog.error(this, "removeNetworkSuggestions error status=" + status);
			}	
        }
		// The entry is marked disabled and saved even when removal failed or no suggestion could
		// be built.
		conf.enabled = false;
		ConfiguredNetworkDB.update(networkDb, conf);
    }
    
	/**
	 * Returns the registry ID for an SSID and creates a disabled entry the first time it sees one.
	 * With bResumeSuggestion it adds the suggestion to the platform and marks the entry enabled.
	 * Returns INVALID_NETWORK_ID below API 29, or when the suggestion cannot be built or added.
	 */
	private int addOrEnableNetwork(WifiConfiguration wifiConfig, boolean bResumeSuggestion) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return WifiConfiguration.INVALID_NETWORK_ID;
		String ssid = wifiConfig.SSID.replaceAll("\"", "");
		ConfiguredNetwork conf = null; 
		if (networks.containsKey(ssid)) {
			conf = (ConfiguredNetwork) networks.get(ssid);
			// An enabled entry is returned as is, so repeated enableNetwork calls do not resubmit
			// the suggestion.
			if (true == conf.enabled) 
				return conf.networkId;
		}
		if (bResumeSuggestion && null != conf && false==conf.enabled) {
			WifiNetworkSuggestion suggestion = buildSuggestion(wifiConfig);
			if (null==suggestion) return WifiConfiguration.INVALID_NETWORK_ID;
			
	        List<WifiNetworkSuggestion> suggestionsList = new ArrayList<WifiNetworkSuggestion>();
	        suggestionsList.add(suggestion);
	        // Below API 30 any existing copy is removed first; a failed removal is only logged.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				int status = wifiManager.removeNetworkSuggestions(suggestionsList);
				if (WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS !=status) {
					DebugLog.error(this, "remove error ssid="+ssid+",status=" + status);
				}
			}
			
			int status = wifiManager.addNetworkSuggestions(suggestionsList);
			if (WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS !=status) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					DebugLog.error(this, "addNetworkSuggestions error ssid="+ssid+",status=" + status);
					return WifiConfiguration.INVALID_NETWORK_ID;
				}
				// From API 30, ADD_NOT_ALLOWED is tolerated and the entry is still marked enabled;
				// any other failure returns INVALID_NETWORK_ID.
				if (WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_NOT_ALLOWED !=status) {
					DebugLog.error(this, "addNetworkSuggestions error ssid="+ssid+",status=" + status);
					return WifiConfiguration.INVALID_NETWORK_ID;
				}
			}
		}
        if (null != conf && false == bResumeSuggestion) return conf.networkId; // 提案は enableNetwork で登録します
        if (null != conf) {
        	conf.enabled = true;
        	conf.configuration.status = WifiConfiguration.Status.ENABLED;
        	ConfiguredNetworkDB.update(networkDb, conf);
        	return conf.networkId;
        }
		int networkId = 1; // 登録済みの最大 ID の次 (削除後も重ならないように)
		// IDs start at 1 and follow the largest stored one: stored IDs 1 and 4 give 5, and an
		// empty registry gives 1.
		for (Object o : networks.values()) networkId = Math.max(networkId, ((ConfiguredNetwork) o).networkId + 1);
		wifiConfig.networkId = networkId;
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		// Status 0 stores the new entry as disabled; its suggestion reaches the platform only when
		// enableNetwork later resumes it.
		ConfiguredNetwork newConf = new ConfiguredNetwork(ssid, networkId, 0, wifiConfig);
		ConfiguredNetworkDB.add(networkDb, newConf);
		return networkId;
	}

	/**
	 * Linear scan comparing each stored SSID with the argument after stripping its quotes; returns
	 * null when none matches.
	 */
	private ConfiguredNetwork findConfiguredNetwork(String ssid) {
		for (String key : (Set<String>) networks.keySet()) {
			ConfiguredNetwork conf = (ConfiguredNetwork) networks.get(key);
			if (conf != null && conf.ssid.equals(ssid.replace("\"", "")))
				return conf;
		}
		return null;
	}
	
    /**
     * Returns the first method declared directly on the class with that name, ignoring parameter
     * types and inherited methods, or null.
     */
    private Method findDeclaredMethod(Class<?> clazz, String methodName) {
        Method methods[] = clazz.getDeclaredMethods();
        
        for (int index = 0; index < methods.length; index++) {
            if (methods[index].getName().equals(methodName))
                return methods[index];
        }
        return null;
    }
    
	public int addNetwork(WifiConfiguration wifiConfig) {
        if (null == contextRef.get()) {
            DebugLog.error(this, "addNetwork con==null");			
            return WifiConfiguration.INVALID_NETWORK_ID;
        } 
		if (CustomizeBase.isRestricted()) {
			 // In restricted mode the network is only recorded in the registry; nothing reaches
			 // the platform until enableNetwork.
			 return addOrEnableNetwork(wifiConfig, false);
		}
        // With no BSSID the saved network is matched by SSID rather than tied to one access point.
        wifiConfig.BSSID = null;
        return wifiManager.addNetwork(wifiConfig);
	}

	/**
	 * Removes the placeholder suggestion by building one with the same SSID. Returns the platform
	 * status, or APP_DISALLOWED when no WifiManager exists yet.
	 */
	public int removeDummySuggestion() {
		if (null == wifiManager) return WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED;
		WifiNetworkSuggestion.Builder suggestionBuilder =
	    			WifiSuggestionHelper.createSuggestionBuilder();
		suggestionBuilder.setSsid("dummy_ssid");
		WifiNetworkSuggestion suggestion = suggestionBuilder.build();
        List<WifiNetworkSuggestion> suggestionsList = new ArrayList<WifiNetworkSuggestion>();
        suggestionsList.add(suggestion); 
		return wifiManager.removeNetworkSuggestions(suggestionsList);
	}
	
    public boolean disableNetwork(int networkId, String ssid) {
        if (null == contextRef.get()) {
            DebugLog.error(this, "disableNetwork con==null");			
            return false;
        }
		// Here networkId is ignored and the entry is found by SSID; true is returned once the
		// entry exists, whatever the platform reported.
		if (CustomizeBase.isRestricted()) {
			ConfiguredNetwork conf = findConfiguredNetwork(ssid);
			if (null == conf) {
	            DebugLog.error(this, "conf==null");			
				return false;
			}
            removeSuggestion(conf);
            return true;
         }
       return wifiManager.disableNetwork(networkId);
    }
    
	public boolean disconnect() {
		return wifiManager.disconnect();
	}
	
    public boolean enableNetwork(int networkId, String ssid, boolean bDisableOthers) {
        if (null == contextRef.get()) {
            DebugLog.error(this, "enableNetwork con==null");			
            return false;
        }
        if (CustomizeBase.isRestricted()) {
			ConfiguredNetwork conf = findConfiguredNetwork(ssid);
			if (null == conf) {
	            DebugLog.error(this, "conf==null");			
				return false;
			}
			// networkId and bDisableOthers are ignored here; success means a non-negative ID came
			// back, since INVALID_NETWORK_ID is -1.
			return addOrEnableNetwork(conf.configuration, true) >= 0;
        }
        return wifiManager.enableNetwork(networkId, bDisableOthers);
    }

	public List getConfiguredNetworks() {
        Context con = (Context)contextRef.get();
        if (null == con) {
            DebugLog.error(this, "getConfiguredNetworks con==null");		
            return new ArrayList();
        }
		if (CustomizeBase.isRestricted()) {
			List dst = new ArrayList();
			for (String key : (Set<String>) networks.keySet())
			{
				((ConfiguredNetwork)networks.get(key)).configuration.status = ((ConfiguredNetwork)networks.get(key)).enabled ? WifiConfiguration.Status.ENABLED : WifiConfiguration.Status.DISABLED;
				dst.add(((ConfiguredNetwork)networks.get(key)).configuration);
			}
			return dst;
	    }
        List wifiConfigurationList;
        try {
			// Without coarse location permission, an empty list is returned rather than calling
			// the platform.
			if (ContextCompat.checkSelfPermission(con, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
			{
				return new ArrayList();
			}
			
		    wifiConfigurationList = wifiManager.getConfiguredNetworks();
		    if(null==wifiConfigurationList) wifiConfigurationList=new ArrayList();
        }
        catch (Exception e) {
            DebugLog.error(this, "CompatibleWifiManager getConfiguredNetworks exception");
            wifiConfigurationList = new ArrayList();
        }
        return wifiConfigurationList;
	}

	public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }
	
	public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

	/**
	 * Adds a placeholder suggestion named dummy_ssid, removing it first below API 30 as
	 * addOrEnableNetwork does; the platform statuses are ignored.
	 */
	public void addDummySuggestion() {
		WifiNetworkSuggestion.Builder suggestionBuilder =
	    			WifiSuggestionHelper.createSuggestionBuilder();
    	suggestionBuilder.setSsid("dummy_ssid")
				.setIsAppInteractionRequired(true)
				.setIsUserInteractionRequired(false)
				.setIsMetered(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) 
        	suggestionBuilder.setIsInitialAutojoinEnabled(true);

		WifiNetworkSuggestion suggestion = suggestionBuilder.build();
        List<WifiNetworkSuggestion> suggestionsList = new ArrayList<WifiNetworkSuggestion>();
        suggestionsList.add(suggestion);
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) 
	    	wifiManager.removeNetworkSuggestions(suggestionsList);
	    wifiManager.addNetworkSuggestions(suggestionsList);
	}
	
	public boolean removeNetwork(int networkId, String ssid) {
		Context con = (Context)contextRef.get();
        if (null == con) {
            DebugLog.error(this, "removeNetwork con==null");	            
            return false;
        }
        if (CustomizeBase.isRestricted()) {
			ConfiguredNetwork conf = findConfiguredNetwork(ssid);
			if (null != conf) {
	            // disableNetwork returns true whenever the entry is found, so the entry is then
	            // dropped from registry and preferences; the platform's saved networks are left as
	            // they are.
	            if (disableNetwork(networkId, ssid))
	            	ConfiguredNetworkDB.remove(networkDb, conf);
			}
			else {
	            DebugLog.error(this, "conf==null");			
			}
			return null != conf; // 内部の登録だけを消します
        }
        boolean result = false;
        // Up to API 28, the network is forgotten through the WifiManager method named forget,
        // found by reflection and passed the ID and null. If no such method exists, result stays
        // false; if the found method takes other parameters, invoke throws and the error is
        // logged.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Method forgetMethod = findDeclaredMethod(WifiManager.class, "forget");
            if (null != forgetMethod) {
            	try {
        		    forgetMethod.invoke(wifiManager, networkId, null);
        		    try {
						// The calling thread sleeps 500 ms after the call before reporting
						// success.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        		    result = true;
            	}    
            	catch (Exception e) {
            		DebugLog.error(this, "error removeNetwork,forget networkId="+networkId);
            	}
            }
        }
        else {
        	result = wifiManager.removeNetwork(networkId);
        }
        return result;
	}
	
	public boolean saveConfiguration() {
        if (null == contextRef.get()) {
            DebugLog.error(this, "saveConfiguration con==null");			
            return false;
        }
        // Restricted entries are already written to preferences on every change.
        if (CustomizeBase.isRestricted()) return true; // saved in internal
        // From API 26 this returns true without calling the platform.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        	return wifiManager.saveConfiguration();
        return true;
	}

    /**
     * Turning Wi-Fi off goes straight to the platform. Turning it on first checks the hotspot and
     * returns true at once while the radio is already enabling. While the radio is disabling, it
     * defers through wifiStateReceiver and returns true before Wi-Fi is actually on.
     */
    public boolean setWifiEnabled(Context context, boolean enabled) {
    	if (true==enabled) {
	    	String FIELD_WIFI_AP_STATE_ENABLED = "WIFI_AP_STATE_ENABLED";
	    	String FIELD_WIFI_AP_STATE_ENABLING = "WIFI_AP_STATE_ENABLING";
	    	String METHOD_GET_WIFI_AP_STATE = "getWifiApState";
	    	int WIFI_AP_STATE_ENABLING;
	    	int WIFI_AP_STATE_ENABLED;
	    	
	    	// Do not turn Wi-Fi on while the hotspot is starting or running
			try {
				// The hotspot constants and getter are looked up by reflection; if any lookup or
				// call throws, the check is skipped and enabling goes ahead.
				Field field = wifiManager.getClass().getDeclaredField(FIELD_WIFI_AP_STATE_ENABLING);
		    	Field enabledField = wifiManager.getClass().getDeclaredField(FIELD_WIFI_AP_STATE_ENABLED);
				WIFI_AP_STATE_ENABLING = field.getInt(wifiManager);
		    	WIFI_AP_STATE_ENABLED = enabledField.getInt(wifiManager);
		    	
				Method method;

		    	method = wifiManager.getClass().getMethod(METHOD_GET_WIFI_AP_STATE);
				int stat = (int) method.invoke(wifiManager);
				if (stat == WIFI_AP_STATE_ENABLING || stat == WIFI_AP_STATE_ENABLED) {
					return false;
				}
			} catch (Exception e) {
			}
    	}

		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING && true==enabled)  
			return true;
		// 無効化の途中なら、終わるのを待ってから有効にします
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING && true==enabled) { 
            IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 
            	context.registerReceiver(wifiStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else 
        		context.registerReceiver(wifiStateReceiver, intentFilter);
    		return true;
    	}
		return wifiManager.setWifiEnabled(enabled);
	}
    
	/**
	 * Package-level accessors to the static state, used by ConfiguredNetworkDB to reach the
	 * registry and SSID sets.
	 */
	static BroadcastReceiver getWifiStateReceiver(CompatibleWifiManager manager)
	{
			return manager.wifiStateReceiver;
	}

	static ArrayList getCustomSsidSets()
	{
			return customSsidSets;
	}

	static HashMap getNetworks()
	{
			return networks;
	}

	static WifiManager getWifiManager()
	{
			return wifiManager;
	}
    
	/**
	 * Registry entry for one suggested network: its unquoted SSID, registry ID, whether its
	 * suggestion is registered, its priority, and the configuration used to rebuild the
	 * suggestion.
	 */
	private static class ConfiguredNetwork
	{
	    public ConfiguredNetwork()
	    {
	    }

	    ConfiguredNetwork(String ssid, int networkId, int status, WifiConfiguration configuration){
			this.ssid = ssid;
			this.networkId = networkId;
			// Any non-zero status counts as enabled; priority is copied from the configuration at
			// creation time.
			enabled = status != 0;
			priority = configuration.priority;
			this.configuration = configuration;
		}
	    
	    public String ssid;
	    public int networkId;
	    public boolean enabled;
	    public int priority;
	    public WifiConfiguration configuration;
	}

	/**
	 * Persists registry entries in the suggestions_pref preferences and mirrors each change into
	 * the networks map. The SSID set is stored under SUGGESTIONS_KEY, plus per-SSID keys such as
	 * Cafe_ID, Cafe_ENABLED and Cafe_PRIOLITY.
	 */
	private class ConfiguredNetworkDB
	{
		private static final String SUGGESTIONS_PREF_KEY = "SUGGESTIONS_KEY";
		private static final String SUGGESTIONS_ID_SUFFIX = "_ID";
		private static final String SUGGESTIONS_ENABLE_SUFFIX = "_ENABLED";
		private static final String SUGGESTIONS_PRIOLITY_SUFFIX = "_PRIOLITY";

		private void addEntry(ConfiguredNetwork conf) {
			ssidSet.add(conf.ssid);
			// A new copy is stored, so the saved set is never the same object that later add and
			// remove calls change; apply writes in the background.
			editor.putStringSet(SUGGESTIONS_PREF_KEY, new HashSet(ssidSet));
			editor.putInt((new StringBuilder(String.valueOf(conf.ssid))).append(SUGGESTIONS_ID_SUFFIX).toString(), conf.networkId);
			editor.putBoolean((new StringBuilder(String.valueOf(conf.ssid))).append(SUGGESTIONS_ENABLE_SUFFIX).toString(), conf.enabled);
			editor.putInt((new StringBuilder(String.valueOf(conf.ssid))).append(SUGGESTIONS_PRIOLITY_SUFFIX).toString(), conf.priority);
			editor.apply();
			getNetworks().put(conf.ssid, conf);
		}

		static void add(ConfiguredNetworkDB configNetworkDb, ConfiguredNetwork conf) {
			configNetworkDb.addEntry(conf);
		}

		/**
		 * Builds the configuration for a stored SSID from the matching custom SSID set, or returns
		 * null when no set has that SSID.
		 */
		private WifiConfiguration createConfiguration(Context con, String ssid)	{
				ArrayList sets = getCustomSsidSets();
				for (CustomizeBase.SSID_SET set : (ArrayList<CustomizeBase.SSID_SET>) sets)	{
					if(set.ssid.equals(ssid)){
						WifiControl mWifiControl = new WifiControl(con, null);							
						return mWifiControl.createWifiConfiguration(set.ssid, set.password, set.sortOrder, set.groupIndex, "", "", set.shared);
					}
				}
				return null;
		}

		private void removeEntry(ConfiguredNetwork conf) {
				// Entries with an empty SSID are left in place.
				if(!TextUtils.isEmpty(conf.ssid))
				{
					ssidSet.remove(conf.ssid);
					editor.putStringSet(SUGGESTIONS_PREF_KEY, new HashSet(ssidSet));
					editor.remove((new StringBuilder(String.valueOf(conf.ssid))).append(SUGGESTIONS_ID_SUFFIX).toString());
					editor.remove((new StringBuilder(String.valueOf(conf.ssid))).append(SUGGESTIONS_ENABLE_SUFFIX).toString());
					editor.remove((new StringBuilder(String.valueOf(conf.ssid))).append(SUGGESTIONS_PRIOLITY_SUFFIX).toString());
					editor.apply();
					getNetworks().remove(conf.ssid);
				}
		}

		static void remove(ConfiguredNetworkDB configNetworkDb, ConfiguredNetwork conf) {
				configNetworkDb.removeEntry(conf);
		}

		/**
		 * Rewrites the per-SSID values but not the SSID set, so an entry is reloaded at start-up
		 * only if addEntry stored it first.
		 */
		private void updateEntry(ConfiguredNetwork conf) {
			editor.putInt((new StringBuilder(String.valueOf(conf.ssid))).append(SUGGESTIONS_ID_SUFFIX).toString(), conf.networkId);
			editor.putBoolean((new StringBuilder(String.valueOf(conf.ssid))).append(SUGGESTIONS_ENABLE_SUFFIX).toString(), conf.enabled);
			editor.putInt((new StringBuilder(String.valueOf(conf.ssid))).append(SUGGESTIONS_PRIOLITY_SUFFIX).toString(), conf.priority);
			editor.apply();
			getNetworks().put(conf.ssid, conf);
		}

		static void update(ConfiguredNetworkDB db, ConfiguredNetwork conf) {
			db.updateEntry(conf);
		}

		private final SharedPreferences prefs;
		/**
		 * One editor is shared by every write, and each method calls apply after its changes.
		 */
		private final android.content.SharedPreferences.Editor editor;
		private final Set ssidSet;

		ConfiguredNetworkDB(Context con)
		{
			prefs = con.getSharedPreferences("suggestions_pref", Context.MODE_PRIVATE);
			editor = prefs.edit();
			ssidSet = new HashSet(prefs.getStringSet(SUGGESTIONS_PREF_KEY, new HashSet())); // 返された Set は変更しません
			for (String ssid : (Set<String>) ssidSet)
			{
				ConfiguredNetwork conf = new ConfiguredNetwork();
				conf.ssid = ssid;
				// Missing values default to ID -1, disabled, and priority 0.
				conf.networkId = prefs.getInt((new StringBuilder(String.valueOf(ssid))).append(SUGGESTIONS_ID_SUFFIX).toString(), -1);
				conf.enabled = prefs.getBoolean((new StringBuilder(String.valueOf(ssid))).append(SUGGESTIONS_ENABLE_SUFFIX).toString(), false);
				conf.priority = prefs.getInt((new StringBuilder(String.valueOf(ssid))).append(SUGGESTIONS_PRIOLITY_SUFFIX).toString(), 0);
				conf.configuration = createConfiguration(con, ssid);
				// SSIDs with no matching custom set are skipped: they stay in preferences but
				// never enter the registry.
				if(null==conf.configuration)
					continue;
				conf.configuration.networkId = conf.networkId;
				getNetworks().put(ssid, conf);
			}

		}
	}

	// Sorts scan results by signal level, strongest first.
	static class SignalLevelComparator implements Comparator<ScanResult> {
	    @Override
	    public int compare(ScanResult result, ScanResult result2) {
	        int level2 = result2.level;
	        int level = result.level;
	        if (level2 == level) {
	            return 0;
	        }
	        // Levels -40 and -70 compare as -1, so -40 sorts first; equal levels give 0.
	        return level > level2 ? -1 : 1;
	    }
	}
}
