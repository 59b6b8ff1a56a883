/*
 * Manages the device's saved Wi-Fi networks and reports on the connection. It builds
 * WifiConfiguration entries for PSK, enterprise (EAP) and WEP/open networks, then adds, replaces,
 * disables or removes them. It also reads the connection type, SSID and signal level, and can bind
 * the process to a Wi-Fi network. When a NetworkStatusChangeHandler is supplied, a broadcast
 * receiver handles Wi-Fi and connectivity intents one at a time on a background executor. It drops
 * those arriving in transient supplicant states and posts the rest to the handler on the main
 * looper. All methods share a weakly held context and one CompatibleWifiManager. The constructor
 * registers the receiver; pauseReceiver, resumeReceiver and release toggle that registration.
 */
package jp.co.galsalia.WifiConnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The context is held only through a WeakReference, so each method that needs it first checks
 * contextRef and its referent. It returns a neutral value (-1, false or nothing) once the context
 * has been collected.
 */
class	WifiControl {

	/**
	 * Handles message 1 by unregistering wifiEnabledReceiver when unregisterPending is set. It
	 * keeps WifiControl only weakly, so a queued message does not keep the instance reachable.
	 */
	private static class TimeOutHandler extends Handler {
		private final WeakReference	controlRef;
		TimeOutHandler(WifiControl control) {
			controlRef = new WeakReference(control);
		}
		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first, so any Runnable callback or handleMessage override
			// still executes before the timeout branch is checked.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				if (controlRef == null) {
					return;
				}
				WifiControl	control = (WifiControl)controlRef.get();
				if (control == null) {
					return;
				}
				// unregister wifi enabled broadcast receiver if needed
				if (control.unregisterPending) {
					Context	main_context = control.contextRef == null ? null
						: (Context)control.contextRef.get();
					if (main_context != null) {
						main_context.unregisterReceiver(control.wifiEnabledReceiver);
					}
					control.unregisterPending = false;
				}
				break;
			}
		}
	};
	/**
	 * A JobIntentService that forwards each queued intent to the Receiver in the static
	 * receiverRef. The forwarding happens on a newly started HandlerThread, so Receiver.handle
	 * runs off the service's worker thread.
	 */
	public static class WifiContorolReceiverService extends JobIntentService {

		/**
		 * Assigned from outside this class; while it is null or its referent has been collected,
		 * incoming work is dropped without notice.
		 */
		static WeakReference	receiverRef;	// (Receiver)
		private Handler	workHandler;
		@Override
		protected void	onHandleWork(Intent intent) {
			if (receiverRef == null) {
				return;
			}
			Receiver	receiver = (Receiver)receiverRef.get();
			if (receiver == null) {
				return;
			}
			HandlerThread	receiver_thread
				= new HandlerThread("WifiContorolReceiverThread");
			receiver_thread.start();
			// この中で Receiver の handle() が呼ばれる
			workHandler = new Handler(receiver_thread.getLooper());
			// The Receiver is looked up again inside the Runnable because the weak referent can be
			// cleared between posting and running.
			workHandler.post(new Runnable() {
				@Override
				public void	run() {
					if (receiverRef != null) {
						Receiver	receiver = (Receiver)receiverRef.get();
						if (receiver != null) {
							receiver.handle(getApplicationContext(), intent);
						}
					}
				}
			});
		}
		@Override
		public void	onDestroy() {
			super.onDestroy();
			if (workHandler != null) {
				Looper	looper = workHandler.getLooper();
				if (looper != null) {
					looper.quit();
				}
			}
		}
	}
	private interface Receiver {
		void	handle(Context context, Intent intent);
	}
	/**
	 * Called on the main thread with the broadcast action ("" when the intent carried none) and
	 * the supplicant state read at the time the intent was processed.
	 */
	public interface NetworkStatusChangeHandler {
		public void	onStatusChanged(String intent_action,
			SupplicantState supl_state);
	}
	/**
	 * Has no methods of its own. When the proxy from getListener forwards a callback to it, only
	 * methods inherited from Object resolve; any other name throws NoSuchMethodException, which is
	 * printed, and the call yields null.
	 */
	interface ActionListener {
	};

	/**
	 * A null handler means no receiver was registered, and release, pauseReceiver and
	 * resumeReceiver then do nothing.
	 */
	private NetworkStatusChangeHandler	statusHandler = null;
	/**
	 * Built only when a handler is given; resumeReceiver also requires it to be non-null before
	 * registering again.
	 */
	private IntentFilter	intentFilter = null;
	private CompatibleWifiManager	wifiManager = null;
	/**
	 * Tracks whether stateReceiver is currently registered, so pause, resume and release never
	 * register it twice or unregister it when it is not registered.
	 */
	private boolean	receiverRegistered = false;
	private final TimeOutHandler	timeOutHandler;
	/**
	 * When true, either the message-1 timeout or wifiEnabledReceiver unregisters
	 * wifiEnabledReceiver and resets the flag.
	 */
	private boolean	unregisterPending = false;
	private final WeakReference	contextRef;
	private long	lastCheckTime = 0;

	private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

	private long	lastScanTime = 0;
	private long	lastBindTime = 0;
	private long	lastSaveTime = 0;
	/**
	 * A single-thread executor processes intents one at a time in arrival order, off the main
	 * thread. processIntent may sleep for up to about one second per intent.
	 */
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		private final ExecutorService executor = Executors.newSingleThreadExecutor();
		private void	handleIntent(Context context, Intent intent) {
			processIntent(context, intent);
		}
		private void	dispatchState(String intent_action,
			SupplicantState supl_state) {
			if (statusHandler != null) {
				statusHandler.onStatusChanged(intent_action, supl_state);
			}
		}
		@Override
		public void	onReceive(final Context context, final Intent intent) {
			// 受信処理は別スレッドで行います
			executor.execute(() -> handleIntent(context, intent));
		}
		// Runs on the executor thread, so the notification is posted to the main looper.
		// dispatchState checks statusHandler again because release may clear it between posting
		// and running.
		void	postState(String intent_action,
			SupplicantState supl_state) {
			if (statusHandler == null) {
				return;
			}
			// このスレッドは MainLooper ではないので
			Handler	handler = new Handler(Looper.getMainLooper());
			handler.post(() -> dispatchState(intent_action, supl_state));
		}
		// Filters each intent by its action and the current supplicant state, and notifies only
		// for the intents that survive. For example, RSSI_CHANGED while SCANNING is dropped, but
		// SCAN_RESULTS_AVAILABLE while SCANNING is passed on. Any action not named explicitly,
		// such as ACTION_PICK_WIFI_NETWORK, falls into the last branch and is dropped in
		// ASSOCIATING, SCANNING or either handshake state.
		void	processIntent(final Context context, final Intent intent) {
			if (contextRef == null) {
				return;
			}
			Context	main_context = (Context)contextRef.get();
			if (main_context == null) {
				DebugLog.error(this, "broadcastReceiver,main_context==null");
				return;
			}
			String	intent_action = intent.getAction();
			WifiInfo	wifi_info = null;
			if (wifiManager == null) {
				DebugLog.error(this, "broadcastReceiver,wifiManager==null");
				return;
			}
			try {
				wifi_info = wifiManager.getConnectionInfo();
			} catch (Exception e) {
				DebugLog.error(this, "broadcastReceiver,getConnectionInfo error");
			}
			if (wifi_info == null) {
				DebugLog.error(this, "broadcastReceiver,getConnectionInfo==null,return");
				return;
			}
			// Read once here and used both for filtering and for the notification; it is not read
			// again after the wait loop below.
			SupplicantState	supl_state = wifi_info.getSupplicantState();
			if (intent_action == null) {
				intent_action = "";
			}
			// With no active network the event is passed on as-is, and a non-Wi-Fi active network
			// is dropped. For a connected Wi-Fi network, getConnectionType is polled up to 10
			// times at 100 ms intervals so the handler can see the Wi-Fi type. The event is still
			// posted if all 10 tries fail.
			if (intent_action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager	cm =
					(ConnectivityManager)main_context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo	network_info = cm.getActiveNetworkInfo();
				if (network_info == null) {
					// そのまま通知
				} else if ( network_info.getType() != ConnectivityManager.TYPE_WIFI ) {
					return;				// stop
				} else if ( network_info.isConnected() ) {
					// Wi-Fi 接続と判定されるまで最大 1 秒待ちます
					for (int i = 0; i < 10; i ++) {
						if (getConnectionType() == ConnectivityManager.TYPE_WIFI) {
							break;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (intent_action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				if (supl_state == SupplicantState.ASSOCIATING
					|| supl_state == SupplicantState.SCANNING) {
					return;	// stop
				}
			} else if (intent_action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				if (supl_state == SupplicantState.ASSOCIATING
					|| supl_state == SupplicantState.FOUR_WAY_HANDSHAKE
					|| supl_state == SupplicantState.GROUP_HANDSHAKE) {
					return;	// stop
				}
			} else {
				// WIFI_STATE_CHANGED is dropped outright, whatever the supplicant state.
				if (intent_action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					return;	// stop
				}
				if (intent_action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					NetworkInfo nw_info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (nw_info != null) {
						String	detailed_state = nw_info.getDetailedState().toString();
						// The detailed state is compared by its name string. A Wi-Fi connection
						// still in CONNECTING with either of the two named detailed states is
						// treated as transient and dropped.
						if ( (nw_info.getType() == ConnectivityManager.TYPE_WIFI) &&
							(nw_info.getState() == NetworkInfo.State.CONNECTING) &&
							(detailed_state.equals("VERIFYING_POOR_LINK") ||
							detailed_state.equals("CAPTIVE_PORTAL_CHECK")) ) {
							return;	// stop
						}
					}
				}
				if (supl_state == SupplicantState.ASSOCIATING
					|| supl_state == SupplicantState.SCANNING
					|| supl_state == SupplicantState.FOUR_WAY_HANDSHAKE
					|| supl_state == SupplicantState.GROUP_HANDSHAKE
					) {
					return;	// stop
				}
			}
			postState(intent_action, supl_state);
		}
	};
	/**
	 * On any broadcast it reads the Wi-Fi state through the application context, ignoring the
	 * context it receives. When Wi-Fi is disabled, it unregisters itself if pending, cancels the
	 * pending timeout and turns Wi-Fi back on.
	 */
	private final BroadcastReceiver wifiEnabledReceiver =
		new BroadcastReceiver() {
		@Override
		public void	onReceive(final Context not_used, final Intent intent) {
			Context	own_context = WifiConnectApp.getAppContext();
			WifiManager	wifi_manager =
				(WifiManager)own_context.getSystemService(Context.WIFI_SERVICE);
			int	wifi_state = wifi_manager.getWifiState();
			if (wifi_state == WifiManager.WIFI_STATE_DISABLED) {
				if (unregisterPending) {
					if (contextRef != null) {
						Context	main_context = (Context)contextRef.get();
						if (main_context != null) {
							main_context.unregisterReceiver(WifiControl.this.wifiEnabledReceiver);
						}
					}
					unregisterPending = false;
				}
				// Removing message 1 stops TimeOutHandler from attempting the unregister a second
				// time.
				timeOutHandler.removeMessages(1);
				wifiManager.setWifiEnabled((Context)contextRef.get(), true);
			}
		}
	};

	// コンストラクタ
	public WifiControl(Context context, NetworkStatusChangeHandler handler) {
		// Only the weak reference keeps the caller's context; the receiver is registered with that
		// context only when a handler is given.
		contextRef = new WeakReference(context);
		timeOutHandler = new TimeOutHandler(this);
		statusHandler = handler;
		if (statusHandler != null) {

			intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			intentFilter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
			intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// From TIRAMISU on, registerReceiver requires an export flag; the receiver is
			// registered as not exported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(stateReceiver, intentFilter);
			}
			receiverRegistered = true;
		}
		// The wrapper is built on the application context rather than the context passed in.
		// processIntent checks it for null in case a broadcast arrives first.
		wifiManager = new CompatibleWifiManager(WifiConnectApp.getAppContext());
	}

	/**
	 * Builds a dynamic proxy for the listener type expected by addListenerMethod. Each call on the
	 * proxy is forwarded by name and parameter types to a public method of target. Reflection
	 * errors are printed and the call returns null; a null target makes every call return null.
	 */
	private Object	getListener(final Method addListenerMethod, final Object target) {
		Class<?>[] parameterTypes = addListenerMethod.getParameterTypes();
		// The listener type is taken as the last parameter; for a method taking (int, X), the
		// proxy implements X.
		final Class<?> listenerClass = parameterTypes[parameterTypes.length - 1];
		class InterfaceHandler implements InvocationHandler {

			@Override		// from InvocationHandler
			public Object	invoke(Object proxy, Method method, Object[] args) {
				Object	result = null;
				if (target == null) {
					return result;
				}
				String	methodName = method.getName();
				try {
					Method	realMethod = target.getClass().getMethod(methodName,
						method.getParameterTypes());
					result = realMethod.invoke(target, args);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				return result;
			}
		}
		Object interfaceProxy = Proxy.newProxyInstance(listenerClass.getClassLoader(),
			new Class<?>[] { listenerClass }, new InterfaceHandler());
		// Made accessible here so the caller can invoke the method even when it is not public.
		addListenerMethod.setAccessible(true);
		return interfaceProxy;
	}
	/**
	 * 新しいネットワーク設定情報を用意します
	 */
	private boolean	configureNetwork(WifiConfiguration config, String ssid, String key,
		int enc_type, int security, String id, String pwd,
		boolean hidden, int wpa2_type, int auth_type) {
		// Only the retry flag differs from configureNetworkSecondary. Retry matters only for
		// WEP/open networks below O: the first attempt fills blank WEP slots with a quoted empty
		// string, while the retry leaves them null.
		return fillConfiguration(config, ssid, key,
			enc_type, security, id, pwd, hidden, false, wpa2_type, auth_type);
	}
	private boolean	configureNetworkSecondary(WifiConfiguration config, String ssid, String key,
		int enc_type, int security, String id, String pwd,
		boolean hidden, int wpa2_type, int auth_type) {
		return fillConfiguration(config, ssid, key,
			enc_type, security, id, pwd, hidden, true, wpa2_type, auth_type);
	}

	/**
	 * ネットワーク設定情報に接続情報をセットします
	 * @param config ネットワーク設定情報オブジェクト
	 * @param ssid_gen SSID
	 * @param key 暗号化キー文字列, 暗号化無しの場合は null
	 * @param enc_type 暗号化方式 (1: WPA/WPA2 PSK, 2: WPA Enterprise, その他: WEP/オープン)
	 * @param security セキュリティタイプ
	 * @param id ID (WPA Enterprise のみ)
	 * @param pwd パスワード (WPA Enterprise のみ)
	 * @param hidden ステルスのネットワークか否か
	 * @param retry 再試行か否か
	 * @param wpa2_type 0: 無し, 1: EAP-AKA, 2: EAP-SIM
	 * @param auth_type 0: PEAP/MSCHAPV2, 1: PEAP, 2: TTLS/PAP
	 * @return 設定に成功したか否か
	 */
	private boolean	fillConfiguration(WifiConfiguration config, String ssid_gen, String key,
		int enc_type, int security, String id, String pwd,
		boolean hidden, boolean retry, int wpa2_type, int auth_type) {
		// The SSID is stored wrapped in double quotes, the form WifiConfiguration uses for text
		// SSIDs; abc becomes "abc" including the quotes.
		config.SSID = "\"" + ssid_gen + "\"";
		// Both WPA and RSN, with TKIP and CCMP for pairwise and group ciphers, so the entry
		// matches either WPA generation.
		if (enc_type == 1) {
			// WPA/WPA2 PSK
			config.preSharedKey = key;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		} else if (enc_type == 2) {
			// WPA Enterprise
			if (! WifiConnectApp.getAppContext().getFileStreamPath("ca.pem").exists()) {
				copyResource(R.raw.b, "ca.pem");
			}
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			// SIM and AKA add IEEE8021X key management. Auth types 1 and 2 add the same
			// WPA/TKIP/WEP cipher set; RSN and CCMP are added for every enterprise entry.
			if (wpa2_type > 0)	/* SIM / AKA */ {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			}
			if (auth_type == 1) {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			}
			else if (auth_type == 2) {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			}
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			// Every enterprise entry is marked hidden, whatever the hidden argument says.
			config.hiddenSSID = true;
			// Up to API 23, enterpriseConfig is filled through reflection. The code finds the
			// nested Eap and Phase2 classes among WifiEnterpriseConfig's public member classes and
			// reads their constants by name. It then takes WifiConfiguration's enterpriseConfig
			// field and invokes setters looked up by name. Any missing piece makes the method
			// return false.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				// リフレクションで WifiEnterpriseConfig を設定します
				try {
					// SIM when wpa2_type is 2, AKA when it is 1. Any other positive value leaves
					// eap_bin at -1, which returns false. This branch sets no identity or
					// password.
					if (wpa2_type > 0) {
						int	eap_bin = -1;
					Class<?> clsEapMethod = Class.forName("android.net.wifi.WifiEnterpriseConfig");
					Class<?>[] clses = clsEapMethod.getClasses();
					find_eap:
					for (Class<?> cls : clses) {
						if (cls.getName().equals("android.net.wifi.WifiEnterpriseConfig$Eap")) {
							try {
								Field fldEapSim = null;
								if (wpa2_type == 2) {
									fldEapSim = cls.getField("SIM");
								} else if (wpa2_type == 1) {
									fldEapSim = cls.getField("AKA");
								}
								if (fldEapSim != null) {
									fldEapSim.setAccessible(true);
									eap_bin = fldEapSim.getInt(cls);
								}
							} catch (Exception e) {
								DebugLog.error(WifiControl.this, "WifiEnterpriseConfig$Eap,getField,exception="+e);
								return false;
							}
						}
						if (eap_bin != -1) {
							break find_eap;
						}
					}
					if (eap_bin == -1) {
						return false;
					}
					Field	field_wefconfig = null;
					Field[] flds = WifiConfiguration.class.getFields();
					for (Field fld : flds) {
						if (fld.getName().trim().equals("enterpriseConfig")) {
							field_wefconfig = fld;
							break;
						}
					}
					if (field_wefconfig == null) {
						return false;
					}
					Method wefconfig_setEapMethod = null;
					wefconfig_setEapMethod = findMethodByName(clsEapMethod, "setEapMethod");
					if (wefconfig_setEapMethod == null) {
						return false;
					}
					// The enterpriseConfig object already held by the new WifiConfiguration is
					// modified in place.
					Object	actualWefcconfig = field_wefconfig.get(config);
					wefconfig_setEapMethod.invoke(actualWefcconfig, eap_bin);
					} else {

					// WifiEnterpriseConfig クラスを取得
					Class<?> clsEnterpriseConfig = Class.forName("android.net.wifi.WifiEnterpriseConfig");
					int eap_bin = -1;
					// phase2_bin starts at 0 for auth_type 1 (PEAP with no phase 2), so the loop
					// can finish once Eap alone is found. For other types it stays -1 until a
					// Phase2 constant is read. Auth 2 gives TTLS with PAP; auth 0, or any value
					// other than 1 or 2, gives PEAP with MSCHAPV2.
					int phase2_bin;
					if (auth_type == 1) {
						phase2_bin = 0;
					} else {
						phase2_bin = -1;
					}
					Class<?>[] clses = clsEnterpriseConfig.getClasses();
					find:
					for (Class<?> cls : clses) {
						if (cls.getName().equals("android.net.wifi.WifiEnterpriseConfig$Eap")) {
							try {
								Field fldEap;
								if (auth_type == 2) {
									fldEap = cls.getField("TTLS");
								} else {
									fldEap = cls.getField("PEAP");
								}
								fldEap.setAccessible(true);
								eap_bin = fldEap.getInt(cls);
							} catch (Exception e) {
								DebugLog.error(WifiControl.this, "WifiEnterpriseConfig$Eap,getField,exception="+e);
								return false;
							}
						} else if (cls.getName().equals("android.net.wifi.WifiEnterpriseConfig$Phase2")) {
							try {
								if (auth_type == 1) {
									// フェーズ２は不要なので設定しません
								} else {
									Field fldPhase2;
									if (auth_type == 2) {
										fldPhase2 = cls.getField("PAP");
									} else {
										fldPhase2 = cls.getField("MSCHAPV2");
									}
									fldPhase2.setAccessible(true);
									phase2_bin = fldPhase2.getInt(cls);
								}
							} catch (Exception e) {
								DebugLog.error(WifiControl.this, "WifiEnterpriseConfig$Phase2,getField,exception="+e);
								return false;
							}
						}
						if (eap_bin != -1 && phase2_bin != -1) {
							break find;
						}
					}
					if (eap_bin == -1 || phase2_bin == -1) {
						return false;
					}

					Field	field_wefconfig = null;
					Field[] flds = WifiConfiguration.class.getFields();
					for (Field fld : flds) {
						if (fld.getName().trim().equals("enterpriseConfig")) {
							field_wefconfig = fld;
							break;
						}
					}
					if (field_wefconfig == null) {
						return false;
					}
					// WifiEnterpriseConfig のセット・メソッドを取得
					Method wefconfig_setEapMethod = null;
					Method wefconfig_setPhase2Method = null;
					wefconfig_setEapMethod = findMethodByName(clsEnterpriseConfig, "setEapMethod");
					if (wefconfig_setEapMethod == null) {
						return false;
					}
					Object	actualWefcconfig = field_wefconfig.get(config);
					wefconfig_setEapMethod.invoke(actualWefcconfig, eap_bin);
					if (auth_type != 1) {
						wefconfig_setPhase2Method = findMethodByName(clsEnterpriseConfig, "setPhase2Method");
						if (wefconfig_setPhase2Method == null) {
							return false;
						}
						wefconfig_setPhase2Method.invoke(actualWefcconfig, phase2_bin);
						// setFieldValue is found among declared methods and made accessible. It
						// must exist for any auth_type other than 1, but it is invoked only for
						// auth_type 0 up to LOLLIPOP_MR1. It then sets ca_cert to the copied
						// file's path with an empty prefix.
						Method hideMethod = findMethodByName(clsEnterpriseConfig, "setFieldValue");
						if (hideMethod == null) {
							return false;
						}
						hideMethod.setAccessible(true);
						if (auth_type == 0) {
							String caCertPath = WifiConnectApp.getAppContext().getFilesDir().getAbsolutePath() + "/ca.pem";
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
								hideMethod.invoke
									(actualWefcconfig, "ca_cert", caCertPath, ""); // Use by PEAP
							}
						}
					}
					// Identity and password are set for every auth type on this path; only TTLS
					// also gets an anonymous identity.
					Method wefconfig_setIdentity = findMethodByName(clsEnterpriseConfig, "setIdentity");
					if (wefconfig_setIdentity == null) {
						return false;
					}
					wefconfig_setIdentity.invoke(actualWefcconfig, id);
					Method wefconfig_setPassword = findMethodByName(clsEnterpriseConfig, "setPassword");
					if (wefconfig_setPassword == null) {
						return false;
					}
					wefconfig_setPassword.invoke(actualWefcconfig, pwd);
					if (auth_type == 2) {
						Method wefconfig_setAnonymousIdentity = findMethodByName(clsEnterpriseConfig, "setAnonymousIdentity");
						if (wefconfig_setAnonymousIdentity == null) {
							return false;
						}
						wefconfig_setAnonymousIdentity.invoke(actualWefcconfig, anonymousIdentity(id));
					}
					}
				} catch (Exception e) {
					// Any reflection failure, such as a missing class, access denial or an
					// exception thrown by a setter, ends here with false.
					DebugLog.error(WifiControl.this, "addConfig43,exception="+e);
					return false;
				}
			} else {
				// Android 7.0(N) 以上
				WifiEnterpriseConfig wefconfig = new WifiEnterpriseConfig();

				int eap_bin = -1;
				if (wpa2_type > 0) {
					/* SIM / AKA */
					Class<?>[] clses = wefconfig.getClass().getClasses();
					find_eap:
					for (Class<?> cls : clses) {
						if (cls.getName().equals("android.net.wifi.WifiEnterpriseConfig$Eap")) {
							if (wpa2_type == 2) {
								eap_bin = WifiEnterpriseConfig.Eap.SIM;
							} else if (wpa2_type == 1) {	/* AKA */
								// AKA_PRIME is used from O on and plain AKA below it. A wpa2_type
								// other than 1 or 2 leaves eap_bin at -1, which returns false.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									eap_bin = WifiEnterpriseConfig.Eap.AKA_PRIME;
								} else {
									eap_bin = WifiEnterpriseConfig.Eap.AKA;
								}
							}
						}
						if (eap_bin != -1) {
							break find_eap;
						}
					}
					if (eap_bin == -1) {
						return false;
					}
					// For SIM and AKA only the EAP method is set; identity and password are left
					// unset.
					wefconfig.setEapMethod(eap_bin);
				} else {
					int phase2_bin;
					if (auth_type == 1) {
						phase2_bin = 0;
					} else {
						phase2_bin = -1;
					}
					// WPA Enterprise
					Class<?>[] clses = wefconfig.getClass().getClasses();
					find:
					for (Class<?> cls : clses) {
						if (cls.getName().equals("android.net.wifi.WifiEnterpriseConfig$Eap")) {
							if (auth_type == 2) {
								eap_bin = WifiEnterpriseConfig.Eap.TTLS;
							} else {
								eap_bin = WifiEnterpriseConfig.Eap.PEAP;
							}
						} else if (cls.getName().equals("android.net.wifi.WifiEnterpriseConfig$Phase2")) {
							if (auth_type == 1) {
								// フェーズ２は不要なので設定しません
							} else {
								if (auth_type == 2) {
									phase2_bin = WifiEnterpriseConfig.Phase2.PAP;
								} else {
									phase2_bin = WifiEnterpriseConfig.Phase2.MSCHAPV2;
								}
							}
						}
						if (eap_bin != -1 && phase2_bin != -1) {
							break find;
						}
					}
					if (eap_bin == -1 || phase2_bin == -1) {
						return false;
					}
					wefconfig.setEapMethod(eap_bin);
					if (auth_type == 1) {
						// フェーズ２は不要なので設定しません
					} else {
						wefconfig.setPhase2Method(phase2_bin);
						// For TTLS, the CA certificate, domain suffix match and client key entry
						// are all cleared to null.
						if (auth_type == 2) {
							wefconfig.setCaCertificate(null);
							wefconfig.setDomainSuffixMatch(null);
							wefconfig.setClientKeyEntry(null, null);
						} else {
							// For PEAP, the first certificate in the system CA store whose text
							// contains either of the two root names becomes the CA certificate.
							// The domain suffix match is applied whether or not such a certificate
							// was found.
							KeyStore	android_ca_store = null;
							X509Certificate	cert = null;
							try {
								android_ca_store = KeyStore.getInstance("AndroidCAStore");
								if (android_ca_store != null) {
									// A KeyStore must be loaded before aliases can be read; null
									// arguments load the store without a stream or password.
									android_ca_store.load(null, null);
									Enumeration<String> aliases = android_ca_store.aliases();
									while (aliases.hasMoreElements()) {
										String alias = aliases.nextElement();
										X509Certificate tmp_cert =
											(X509Certificate)android_ca_store.getCertificate(alias);

										String	cert_text = tmp_cert.toString();

										// 対象のルート CA を探します
										if (cert_text.contains("Baltimore CyberTrust Root") ||
											cert_text.contains("DigiCert Global Root CA")) {
											cert = tmp_cert;
											break;
										}
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							} catch (KeyStoreException e) {
								e.printStackTrace();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							} catch (CertificateException e) {
								e.printStackTrace();
							}
							if (cert != null) {
								wefconfig.setCaCertificate(cert);
								if (auth_type != 2) {
									wefconfig.setDomainSuffixMatch("wrfs.m-zone.jp");
								}
							}
							if (auth_type != 2) {
								wefconfig.setDomainSuffixMatch("wrfs.m-zone.jp");
							}
						}
					}
					wefconfig.setIdentity(id);
					wefconfig.setPassword(pwd);
					if (auth_type == 2) {
						wefconfig.setAnonymousIdentity(anonymousIdentity(id));
					}
				}
				config.enterpriseConfig = wefconfig;
			}
		} else {	/* WEP / オープン */
			// WEP/open networks. Below O on the first attempt, default_str is a quoted empty
			// string; on a retry, or from O on, it is null. For example, on API 25 with retry
			// false, a null key gives four slots each holding "" (the two quote characters).
			String default_str = null;
			if (retry == false && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				default_str = "\"\"";
			}
			if (key == null) {
				// 暗号化キーの指定なし
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.wepKeys[0] = default_str;
				config.wepKeys[1] = default_str;
				config.wepKeys[2] = default_str;
				config.wepKeys[3] = default_str;
				config.wepTxKeyIndex = 0;
			} else {
				int keyLength = key.length();
				if (keyLength == 0) {
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					config.wepKeys[0] = default_str;
					config.wepKeys[1] = default_str;
					config.wepKeys[2] = default_str;
					config.wepKeys[3] = default_str;
					config.wepTxKeyIndex = 0;
				} else {
					// A non-empty key goes into slot 0 exactly as given, with no added quotes.
					// Transmit index 0, OPEN and SHARED authentication, and WEP40/WEP104 group
					// ciphers are set. Slots 1 to 3 are cleared explicitly only from O on.
					config.wepKeys[0] = key;
					// 暗号化キーの指定有
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						config.wepKeys[1] = null; // WEP キー 2-4 は使わない
						config.wepKeys[2] = null;
						config.wepKeys[3] = null;
					}
					config.wepTxKeyIndex = 0;
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
					config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				}
			}
		}

		// This only ever turns hiddenSSID on, never off.
		if (hidden) {
			config.hiddenSSID = true;
		}
		// Reached on every path except the enterprise failures above, which return false.
		config.status = WifiConfiguration.Status.ENABLED;
		return true;
	}

	/**
	 * raw リソースをアプリのファイル領域にコピーし、読み取り可能にします
	 */
	private void	copyResource(int resId, String fileName) {
		InputStream	input = WifiConnectApp.getAppContext().getResources().openRawResource(resId);
		BufferedReader	reader = new BufferedReader(new InputStreamReader(input), 8192);
		BufferedWriter	writer = null;
		try {
			FileOutputStream	output = WifiConnectApp.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			writer = new BufferedWriter(new OutputStreamWriter(output));
			int	read;
			while ((read = reader.read()) != -1) {
				writer.write(read);
			}
		} catch (IOException e) {
			DebugLog.error(this, "copyResource I/O Exception e=" + e);
		} finally {
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
					String	path = WifiConnectApp.getAppContext().getFilesDir().getAbsolutePath() + "/" + fileName;
					File	file = new File(path);
					if (file.exists()) {
						file.setReadable(true, false);
					}
				} catch (IOException e) {
					DebugLog.error(this, "copyResource I/O Exception2 e=" + e);
				}
			}
		}
	}

	/**
	 * ID のレルム部を残した匿名 ID を返します
	 */
	private String anonymousIdentity(String id) {
		String anonymouse = "anonymous";
		int index = id.indexOf("@");
		if (index > 0) {
			anonymouse += id.substring(index);
		}
		return anonymouse;
	}

	/**
	 * 現在接続しているネットワークがSSIDで一致した場合、切断します
	 */
	private void	disconnectIfMatches(ArrayList ssid_list) {
		if ((wifiManager == null) || (! wifiManager.isWifiEnabled())) {
			return;
		}
		// WiFi が何かに接続しているか否かを調べます
		WifiInfo	wifi_info = wifiManager.getConnectionInfo();
		if (wifi_info != null) {
			if (wifi_info.getBSSID() != null) {
				if (ssid_list != null) {
					String	ssid_gen = getCurrentSsid();
					if (ssid_gen == null) {
						return;
					}
					boolean match_found = false;
					Iterator iter = ssid_list.iterator();
					loop:
					while (iter.hasNext()) {
						CustomizeBase.SSID_SET ssid = (CustomizeBase.SSID_SET)iter.next();
						if (ssid_gen.equals(ssid.ssid)) {
							match_found = true;
							break loop;
						}
					}
					if (! match_found) {
						return;
					}
				}
				wifiManager.disconnect();
			}
		}
	}

	// 名前が一致する最初の宣言メソッドを返します
	private Method	findMethodByName(Class<?> cls, String name) {
		for (Method method : cls.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		return null;
	}
	/**
	 * Returns isConnected of the first Wi-Fi network in getAllNetworks. A null NetworkInfo or an
	 * exception for any network checked before it ends the search with false.
	 */
	private boolean	hasWifiNetwork() {
		if (contextRef == null) {
			return false;
		}
		Context	main_context = (Context)contextRef.get();
		if (main_context == null) {
			return false;
		}
		ConnectivityManager	cm = (ConnectivityManager)main_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		for (Network network : cm.getAllNetworks()) {
			NetworkInfo	network_info;
			try {
				network_info = cm.getNetworkInfo(network);
				if (network_info == null) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			if (network_info.getType() != ConnectivityManager.TYPE_WIFI) {
				continue;
			}
			return network_info.isConnected();
		}
		return false;
	}
	/**
	* Remove a network, with the given configuration
	*
	* @return true if the operation was requested
	*/
	private boolean	removeNetwork(int config_id, String ssid) {
		boolean	result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			result = wifiManager.removeNetwork(config_id, ssid);
		} else {
			Method	method_forget = findMethodByName(WifiManager.class, "forget");
			if (method_forget != null) {
				try {
					final CountDownLatch	signal = new CountDownLatch(1);
					final Object listener = getListener(method_forget, new ActionListener() {
					});
					method_forget.invoke(CompatibleWifiManager.getWifiManager(), config_id, listener);
					signal.await(500, TimeUnit.MILLISECONDS);
					return true;
				} catch (Exception e) {
					DebugLog.error(WifiControl.this, "error removeNetwork,forget networkId="+config_id);
				}
			}
		}
		return result;
	}
	/**
	 * 最初に見つかった Wi-Fi ネットワークにプロセスをバインド、または解除します
	 */
	public void	bindNetwork(boolean bindToWifi) {
		if (contextRef == null) {
			return;
		}
		Context	main_context = (Context)contextRef.get();
		if (main_context == null) {
			return;
		}
		ConnectivityManager	cm =
			(ConnectivityManager)main_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (Network network : cm.getAllNetworks()) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				NetworkCapabilities	network_caps = cm.getNetworkCapabilities(network);
				if (network_caps == null) {
					return;
				} else if ( ! network_caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ) {
					continue;
				}
			} else {
				NetworkInfo	network_info = cm.getNetworkInfo(network);
				if (network_info == null) {
					return;
				} else if (network_info.getType() != ConnectivityManager.TYPE_WIFI) {
					continue;
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (bindToWifi) {
					cm.bindProcessToNetwork(network);
				} else {
					// On M and later, connectivity is reported as working before unbinding; below
					// M, reportBadNetwork is used instead.
					cm.reportNetworkConnectivity(network, true);
					cm.bindProcessToNetwork(null);
				}
			} else {
				// deprecated ~ API 23
				if (bindToWifi) {
					ConnectivityManager.setProcessDefaultNetwork(network);
				} else {
					cm.reportBadNetwork(network);
					ConnectivityManager.setProcessDefaultNetwork(null);
				}
			}
			return;	// 1st Wifi Node
		}
	}
	/**
	 * Changes the state only when it differs from the current one, retrying once if the first call
	 * throws; a second failure propagates. It returns true only when enabling was requested and
	 * carried out. Disabling, or requesting the current state, returns false.
	 */
	public final boolean	setWifiEnabled(boolean enabled) {
		if (isWifiEnabled() != enabled) {
			try {
				wifiManager.setWifiEnabled((Context)contextRef.get(), enabled);
			} catch (Exception e) {
				// 失敗したらもう一度試します
				wifiManager.setWifiEnabled((Context)contextRef.get(), enabled);
			}
			return enabled;
		}
		return false;
	}

	/**
	 * 動的にネットワークを追加します。
	 * @param ssid SSID
	 * @param key 暗号化キー, 暗号化無しの場合は nullです。
	 * @param enc_type 暗号化方式
	 * @param security セキュリティタイプ
	 * @param id ID
	 * @param pwd パスワード
	 * @param hidden ステルスのネットワークか否か
	 * @return ネットワークID, 失敗時は負の値 (-1: 内部エラー, -2: 追加失敗, -3: 既存設定により追加失敗)
	 */
	public int	addConfig(String ssid, String key, int enc_type, int security,
		String id, String pwd, boolean hidden) {
		// Adds a new entry at top priority, with no SIM/AKA and auth_type 0.
		return addOrUpdateConfig(ssid, key, enc_type, security,
			id, pwd, hidden, false, 0, 0);
	}

	/**
	 * Returns -1 when the saved list cannot be read or ssid is null, and also on exactly API 29
	 * without the overlay permission. An existing entry with the same quoted SSID is replaced by a
	 * fresh object that keeps its priority and networkId. The old entry is removed before adding.
	 * A failed add is retried once with the retry configuration. On success the configuration is
	 * saved and the network enabled without disabling others.
	 */
	public int	addOrUpdateConfig(
		String ssid, String key, int enc_type, int security,
		String id, String pwd, boolean hidden, boolean add_last_network,
		int wpa2_type, int auth_type) {
		List<WifiConfiguration> networks = null;
		try {
			networks = wifiManager.getConfiguredNetworks();
		} catch (Exception e) {
			// 取得できなければ null のまま
		}
		if (networks == null || ssid == null) {
			DebugLog.error(this, "addConfig,getConfiguredNetworks=null");
			return -1;
		}
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
			&& ! Settings.canDrawOverlays((Context)contextRef.get())) {
			return -1;
		}
		String	ssid_gen = "\"" + ssid + "\"";
		// configured network の SSID
		String	configured_ssid = null;
		WifiConfiguration best_configuration = null;
		int best_priority = 0;
		Iterator<WifiConfiguration> network_iter = networks.iterator();
		// When several entries share the SSID, the last one wins. best_priority is the highest
		// priority seen and never below 0.
		while (network_iter.hasNext()) {
			WifiConfiguration	cur_wifi_config = network_iter.next();
			configured_ssid = cur_wifi_config.SSID;
			if (configured_ssid != null && configured_ssid.equals(ssid_gen)) {
				best_configuration = cur_wifi_config;
			}
			if (best_priority < cur_wifi_config.priority) {
				// 登録済みネットワークの最大優先度
				best_priority = cur_wifi_config.priority;
			}

		}
		WifiConfiguration	wifi_configuration = null;
		boolean	update_wifi_config = false;
		if (best_configuration == null) {
			wifi_configuration = new WifiConfiguration();
			if (add_last_network) {
				wifi_configuration.priority = -1;
			} else {
				// New entries go above every saved network; with priorities 3 and 7 saved, the new
				// one gets 8. add_last_network gives -1 instead.
				wifi_configuration.priority = best_priority + 1;
			}
			wifi_configuration.networkId = -1;
		} else {
			// 既存の優先度とネットワークIDを引き継ぎます
			update_wifi_config = true;
			wifi_configuration = new WifiConfiguration();
			wifi_configuration.priority = best_configuration.priority;
			wifi_configuration.networkId = best_configuration.networkId;
		}
		// Its boolean result is not checked here; only the addNetwork result decides success.
		configureNetwork(wifi_configuration,	// WifiConfiguration to fill
			ssid,
			key,
			enc_type,
			security,
			id,
			pwd,
			hidden, wpa2_type, auth_type);
		int	network_id;
		if (update_wifi_config) {
			removeNetwork(wifi_configuration.networkId, wifi_configuration.SSID);
			network_id = wifiManager.addNetwork(wifi_configuration);
		} else {
			network_id = wifiManager.addNetwork(wifi_configuration);
		}
		// 失敗したら再試行用の設定で追加し直します
		if (network_id < 0) {

			configureNetworkSecondary(wifi_configuration,	// WifiConfiguration to fill
				ssid,
				key,
				enc_type,
				security,
				id,
				pwd,
				hidden, wpa2_type, auth_type);
			if (update_wifi_config) {
				removeNetwork(wifi_configuration.networkId, wifi_configuration.SSID);
				network_id = wifiManager.addNetwork(wifi_configuration);
			} else {
				network_id = wifiManager.addNetwork(wifi_configuration);
			}
		}

		if (network_id >= 0) {
			wifiManager.saveConfiguration();
			wifiManager.enableNetwork(network_id, ssid, false);
		} else {
			DebugLog.error(
				WifiControl.this,
				"error addConfig,update=" + update_wifi_config,
				"ssid=" + ssid,
				"pri=" + wifi_configuration.priority,
				"n=" + network_id);
			// On M and later a failed update becomes -2. From O on, a WEP/open update whose old
			// entry has WEP slots 1 to 3 all non-null returns -3 instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& update_wifi_config == true) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					if (enc_type != 1
						&& enc_type != 2) {
						if ( best_configuration != null
							&& best_configuration.wepKeys[1] != null
							&& best_configuration.wepKeys[2] != null
							&& best_configuration.wepKeys[3] != null) {
							return -3;
						}
					}
				}
				network_id = -2;
			}
		}
		return network_id;
	}
	/**
	 * Returns -1 when not on Wi-Fi, when no connection info is available, or when RSSI is 0.
	 * Otherwise it returns a level from 0 to 5 on a 6-step scale. For an SSID that resolves to
	 * INVALID, it returns -100 minus the level instead, so level 3 gives -103. This keeps such
	 * SSIDs in -105 to -100, apart from 0 to 5 and -1.
	 */
	public int getSignalLevel() {
		if (getConnectionType() !=
			ConnectivityManager.TYPE_WIFI) /* WIFI */ {
			return -1;
		}
		boolean is_target = false;
		if (WLANControl.LoginType.INVALID != CustomizeBase.resolveLoginType(getCurrentSsid())) {
			is_target = true;
		}
		WifiInfo	wifi_info = wifiManager.getConnectionInfo();
		if (wifi_info == null) {
			return -1;
		} else if (wifi_info.getRssi() == 0) {
			return -1;
		} else if (is_target == false) {
			// 対象外の SSID は -100 から引いた値を返します
			return -100 - WifiManager.calculateSignalLevel(wifi_info.getRssi(), 6);
		} else {
			return WifiManager.calculateSignalLevel(wifi_info.getRssi(), 6);
		}
	}
	/**
	 * With AUTO, the current connection's SSID must resolve to a valid login type. Otherwise the
	 * given ssid's resolved type must equal loginType, and the connection is not consulted.
	 */
	public boolean checkSsid(String ssid, WLANControl.LoginType loginType) {
		if (WLANControl.LoginType.AUTO == loginType) {
			String	ssid_gen = getCurrentSsid();
			if (ssid_gen == null || CustomizeBase.resolveLoginType(ssid_gen) == WLANControl.LoginType.INVALID) {
				return false;
			} else {
				return true;
			}
		} else {
			if (loginType == CustomizeBase.resolveLoginType(ssid)) {
				return true;
			} else {
				return false;
			}
		}
	}
	/**
	 * Returns null when not on Wi-Fi, when no info or SSID is available, or on any exception.
	 * Surrounding quotes are stripped, so "abc" becomes abc. From O on, the unknown-SSID
	 * placeholder is replaced by a string resource. A non-null ssidOverride wins, but only after
	 * the connection checks pass.
	 */
	public String getCurrentSsid() {
		String	ssid_gen;
		String	ssid_override;
		try {
			if (getConnectionType() !=
				ConnectivityManager.TYPE_WIFI) /* WIFI */ {
				return null;
			}
			WifiInfo	wifi_info = wifiManager.getConnectionInfo();
			if (wifi_info == null) {
				return null;
			}
			ssid_gen = wifi_info.getSSID();
			if (ssid_gen == null) {
				return null;
			}
			if (ssid_gen.startsWith("\"") &&
				ssid_gen.endsWith("\"")) {
				ssid_gen = ssid_gen.substring(1, ssid_gen.length()-1);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				&& "<unknown ssid>".equals(ssid_gen)) {
				ssid_gen = WifiConnectApp.getAppContext().getString(R.string.l1);
			}
			ssid_override = CustomizeBase.ssidOverride;
		} catch (Exception e) {
			return null;
		}
		return ssid_override != null ? ssid_override : ssid_gen;
	}
	/**
	 * A null list returns false, and an empty list returns true without touching anything. Each
	 * saved network matching an entry is removed when delete is set, or disabled otherwise unless
	 * already DISABLED. In delete mode, saved networks that match nothing and are DISABLED are
	 * re-enabled.
	 */
	public boolean disableOrDeleteConfigs(ArrayList ssid_list, boolean delete) {
		if (ssid_list == null) {
			DebugLog.error(this, "disableORdeleteConfigs,ssid_list==null");
			return false;
		} else if (ssid_list.size() == 0) {
			return true;
		}
		List config_list = null;
		try {
			config_list = wifiManager.getConfiguredNetworks();
		} catch (Exception e) {
			// 取得できなければ null のまま
		}
		if (config_list == null) {
			return false;
		}
		int	remove_fail_count = 0;	// 削除に失敗した数
		loop_configs:
		for (Iterator config_iter = config_list.iterator(); config_iter.hasNext(); ) {
			WifiConfiguration config = (WifiConfiguration)config_iter.next();
			if (config == null || config.SSID == null) {
				continue loop_configs;
			}
			boolean	target = false;
			loop_ssid_set:
			for (Iterator ssid_set_iter = ssid_list.iterator(); ssid_set_iter.hasNext(); ) {
				CustomizeBase.SSID_SET ssid_set = (CustomizeBase.SSID_SET)ssid_set_iter.next();
				if (ssid_set == null || ssid_set.ssid == null) {
					continue loop_ssid_set;
				}
				String	ssid = "\"" + ssid_set.ssid + "\"";
				if (! config.SSID.equals(ssid)) {
					continue loop_ssid_set;
				}
				if (delete) {
					boolean	removeSuccess = removeNetwork(config.networkId, config.SSID);
					if (!removeSuccess) {
						remove_fail_count ++;
					}
					// On M and later a failed removal leaves target false unless a later entry
					// matches. The network is then treated as non-matching and may be re-enabled
					// below.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
						!removeSuccess) {
						continue loop_ssid_set;
					}
				} else {
					if (config.status != WifiConfiguration.Status.DISABLED) {
						wifiManager.disableNetwork(config.networkId, config.SSID);
					}
				}
				target = true;
				break;
			}
			if (!target && delete) {
				// 対象外で無効になっているネットワークを有効に戻します
				if (config.status == WifiConfiguration.Status.DISABLED) {
					config.status = WifiConfiguration.Status.ENABLED;
					wifiManager.enableNetwork(config.networkId, config.SSID, false);
				}
			}
		}
		// Saved even when nothing matched.
		wifiManager.saveConfiguration();

		// The first list entry must be non-null here. Its login type alone decides whether any
		// failed removal turns the result into false.
		CustomizeBase.SSID_SET ssid_set = (CustomizeBase.SSID_SET)ssid_list.get(0);
		if ((ssid_set.loginType == WLANControl.LoginType.UQ
						|| ssid_set.loginType == WLANControl.LoginType.BBMOBILE)
			&& remove_fail_count > 0) {
			return false;
		}
		return true;
	}
	/**
	 * 接続を切ります (SSIDに関係なく切断したい場合こちらを使ってください)
	 */
	public void	disconnectCurrent() {
		disconnectIfMatches(null);
	}
	/**
	 * 保持している時刻情報を消去します
	 */
	public void	clearState() {
		lastCheckTime = 0;
		lastScanTime = 0;
		lastBindTime = 0;
		lastSaveTime = 0;
	}
	/**
	 * 状態変化の受信を解除します
	 */
	public void	release() {
		if (statusHandler != null) {
			if (receiverRegistered) {
				receiverRegistered = false;
				if (contextRef != null) {
					Context	main_context = (Context)contextRef.get();
					if (main_context != null) {
						main_context.unregisterReceiver(stateReceiver);
					}
				}
			}
		}
		statusHandler = null;
	}
	/**
	 * Returns -1 when the context, ConnectivityManager or wrapper is unavailable, and -2 when
	 * there is no connected active network. From N on, any connected Wi-Fi network counts as
	 * TYPE_WIFI even when another network is the default. Otherwise it returns the active
	 * network's type. A mobile type still becomes TYPE_WIFI when connection info is readable and a
	 * Wi-Fi network is connected.
	 */
	public int getConnectionType() {
		if (contextRef == null) {
			return -1;
		}
		Context	main_context = (Context)contextRef.get();
		if (main_context == null) {
			return -1;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			if (hasWifiNetwork()) {
				return ConnectivityManager.TYPE_WIFI;
			}
		}
		// The weak reference is read again because it may have been cleared since the first check.
		if (contextRef == null) {
			return -1;
		}
		main_context = (Context)contextRef.get();
		if (main_context == null) {
			return -1;
		}
		ConnectivityManager	cm = (ConnectivityManager)main_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo	ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				if (wifiManager == null) {
					return -1;
				}
				WifiInfo	wifi_info = null;
				try {
					wifi_info = wifiManager.getConnectionInfo();
				} catch (Exception e) {
					// 取得できなければ null のまま
				}
				if (wifi_info != null
					&& ni.getType() == ConnectivityManager.TYPE_MOBILE
					&& hasWifiNetwork()) {
					return ConnectivityManager.TYPE_WIFI;
				}
				return ni.getType();
			} else {
				return -2;
			}
		}
		return -1;
	}
	/**
	 * Wi-Fi が有効か否かを取得します。
	 * @return  Wi-Fi が有効なら true
	 */
	public boolean	isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}
	/**
	 * Builds an entry without adding it to the system. It returns null while Wi-Fi is disabled.
	 * Identity and password are empty and wpa2_type and auth_type are 0, so enterprise types get
	 * PEAP with MSCHAPV2. The configureNetwork result is ignored.
	 */
	public WifiConfiguration createWifiConfiguration(
		String ssid, String key, int enc_type, int security,
		String id, String pwd, boolean hidden) {
		if (! wifiManager.isWifiEnabled()) {
			DebugLog.error(this, "makeConfiguration !isWifiEnabled() (1)");
			return null;
		}
		WifiConfiguration	wifi_configuration;
		wifi_configuration = new WifiConfiguration();
		configureNetwork(wifi_configuration,	// WifiConfiguration to fill
			ssid,
			key,
			enc_type,
			security,
			"",
			"",
			hidden, 0, 0);
		return wifi_configuration;
	}
	public void	pauseReceiver() {
		if (contextRef != null) {
			Context	main_context = (Context)contextRef.get();
			if (main_context != null) {
				// Unregisters only while registered, so calling this repeatedly is harmless. If
				// the context is gone, the flag stays unchanged.
				if ((statusHandler != null) && receiverRegistered) {
					main_context.unregisterReceiver(stateReceiver);
					receiverRegistered = false;
				}
			}
		}
	}
	public void	resumeReceiver() {
		if (contextRef != null) {
			Context	main_context = (Context)contextRef.get();
			if (main_context != null) {
				if ((statusHandler != null)
					&& (intentFilter != null)
					&& ! receiverRegistered) {
					// The flag is set before registering, with the same export rule the
					// constructor uses.
					receiverRegistered = true;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						main_context.registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						main_context.registerReceiver(stateReceiver, intentFilter);
					}
				}
			}
		}
	}
}
