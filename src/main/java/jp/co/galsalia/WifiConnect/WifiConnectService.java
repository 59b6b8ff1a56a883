/*
 * Runs as a long-lived foreground service that tracks Wi-Fi, starts portal logins automatically,
 * carries out widget and notification requests, and keeps one mode field that widgets and
 * notifications display. Broadcasts and WifiControl status changes only schedule evaluate on the
 * main-thread handler, debounced to one run a second after the last trigger. evaluate compares the
 * current SSID with lastSsid and may call login. login and logout raise requestId, set a
 * transitional mode, bind to the Wi-Fi network and hand the work to WLANControl, whose callbacks
 * unbind, settle the mode and report errors. Every setMode change runs refreshWidgets, which
 * re-posts the foreground notification and redraws each known widget.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import jp.co.galsalia.wificonnectqclib.WifiConnectQcService;

/**
 * 常駐サービス。Wi-Fiの状態を監視し、対象SSIDでのログイン・ログアウトを行い、
 * ウィジェットと通知を更新する。
 */
public class WifiConnectService extends Service {

    /**
     * CONNECTING and DISCONNECTING mark a WLANControl request in flight. POWER_CHANGING and
     * POWER_STOPPING mark a radio toggle made by this service, left only when WIFI_STATE_CHANGED
     * reports the target state. UNKNOWN holds until the first setMode.
     */
    public enum CurrentMode {
        UNKNOWN, DISCONNECT, CONNECTING, CONNECT, DISCONNECTING, POWER_CHANGING, POWER_STOPPING
    }

    /**
     * Returned by onBind, so clients bound in the same process can call getMode,
     * updateNotification, resetFlags and onAppBackground directly.
     */
    public class MyBinder extends Binder {
        public WifiConnectService getService() {
            return WifiConnectService.this;
        }
    }

    private static final String ACTION_PREFIX = "jp.co.galsalia.WifiConnect.WifiConnectService.";
    /**
     * Actions dispatched in onStartCommand. Most carry the widget id that startServiceWithAction
     * puts in EXTRA_APPWIDGET_ID.
     */
    static final String ACTION_BUTTON_CLICK = ACTION_PREFIX + "ACTION_BUTTON_CLICK";
    static final String ACTION_PROGRESS_CLICK = ACTION_PREFIX + "ACTION_PROGRESS_CLICK";
    static final String ACTION_STATUS_CLICK = ACTION_PREFIX + "ACTION_STATUS_CLICK";
    static final String ACTION_ANT_CLICK = ACTION_PREFIX + "ACTION_ANT_CLICK";
    static final String ACTION_SETTING_CLICK = ACTION_PREFIX + "ACTION_SETTING_CLICK";
    static final String ACTION_UNBIND = ACTION_PREFIX + "ACTION_UNBIND";
    static final String ACTION_LOGIN_CLICK = ACTION_PREFIX + "ACTION_LOGIN_CLICK";
    static final String ACTION_LOGOUT_CLICK = ACTION_PREFIX + "ACTION_LOGOUT_CLICK";
    static final String ACTION_LOGOUT_WIFI_OFF_CLICK = ACTION_PREFIX + "ACTION_LOGOUT_WIFI_OFF_CLICK";
    static final String ACTION_LOGIN_CANCEL_CLICK = ACTION_PREFIX + "ACTION_LOGIN_CANCEL_CLICK";
    static final String ACTION_LOGOUT_CANCEL_CLICK = ACTION_PREFIX + "ACTION_LOGOUT_CANCEL_CLICK";
    static final String ACTION_WIFI_OFF_CLICK = ACTION_PREFIX + "ACTION_WIFI_OFF_CLICK";
    static final String ACTION_VPN_CONNECT = ACTION_PREFIX + "ACTION_VPN_CONNECT";
    static final String ACTION_VPN_CONNECTING = ACTION_PREFIX + "ACTION_VPN_CONNECTING";
    static final String ACTION_VPN_DISCONNECT = ACTION_PREFIX + "ACTION_VPN_DISCONNECT";
    /**
     * Key under which onButtonClick passes the current mode enum to WidgetDialogActivity.
     */
    static final String EXTRA_CURRENT_MODE = "currentMode";

    // 品質チェックサービスへの要求
    private static final String QC_ACTION_SETTING = "jp.co.galsalia.wificonnectqclib.ACTION_SETTING";
    /**
     * sendQcAuth broadcasts AUTH_START before a login and AUTH_END after it. updateQc sends
     * SETTING straight to WifiConnectQcService.
     */
    private static final String QC_ACTION_AUTH_START = "jp.co.galsalia.wificonnectqclib.ACTION_AUTH_START";
    private static final String QC_ACTION_AUTH_END = "jp.co.galsalia.wificonnectqclib.ACTION_AUTH_END";

    // 自動ログインの通知に使うウィジェットID
    private static final int AUTO_LOGIN_ID = -200;
    /**
     * Every startForeground call uses this id, so each call replaces the same notification.
     */
    private static final int STATUS_NOTIFICATION_ID = 1;
    /**
     * Android vibration pattern: wait 0 ms, vibrate 200 ms, pause 100 ms, vibrate 200 ms. It is
     * the default for notify and is used again on a successful login.
     */
    private static final long[] VIBRATE_PATTERN = {0, 200, 100, 200};

    private final MyBinder binder = new MyBinder();
    /**
     * Bound to the main looper, so evaluateTask always runs on the main thread wherever
     * scheduleEvaluate was called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * onCreate seeds this set from AppWidgetManager, intents with no action and a positive id add
     * to it, and ACTION_UNBIND removes from it. Being a set, a duplicate id is ignored.
     */
    private final Set<Integer> widgetIds = new HashSet<>();
    private CurrentMode mode = CurrentMode.UNKNOWN;
    private WifiControl wifiControl;
    private WifiConnectNotify notify;
    private WLANControl wlanControl;
    /**
     * Incremented before each login or logout and passed to WLANControl with the start and with
     * any stop or stopWithFlag call.
     */
    private int requestId = 0;
    /**
     * Stored by login and logout so the asynchronous callbacks report errors against the widget
     * and type that made the request.
     */
    private int requestWidgetId = AUTO_LOGIN_ID;
    private WLANControl.LoginType requestType = WLANControl.LoginType.INVALID;
    // 前回評価したSSID。同じSSIDでは自動ログインを繰り返さない
    private String lastSsid = null;
    /**
     * Set by ACTION_LOGOUT_WIFI_OFF_CLICK and cleared by a plain ACTION_LOGOUT_CLICK. logoutResult
     * turns Wi-Fi off once the logout ends, whether it succeeded or failed.
     */
    private boolean wifiOffPending = false;
    // 品質チェックに渡した利用者ID。null は停止中
    private String qcIdentifier = null;
    // 常駐通知を表示するか (Android 8より前だけ消せる)
    private boolean showStatus = true;
    // ログイン中の通知(id 10)を出したか
    private boolean loginNotified = false;

    /**
     * A single instance, so removeCallbacks in scheduleEvaluate and onDestroy can cancel a pending
     * run.
     */
    private final Runnable evaluateTask = new Runnable() {
        @Override
        public void run() {
            evaluate();
        }
    };

    /**
     * The action and supplicant state are ignored, and any change only schedules a re-evaluation.
     */
    private final WifiControl.NetworkStatusChangeHandler statusHandler = new WifiControl.NetworkStatusChangeHandler() {
        @Override
        public void onStatusChanged(String intent_action, android.net.wifi.SupplicantState supl_state) {
            scheduleEvaluate();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off pauses WifiControl's receiver and screen on resumes it. Every broadcast,
            // screen events included, ends in scheduleEvaluate.
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                wifiControl.pauseReceiver();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                wifiControl.resumeReceiver();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra gives WIFI_STATE_UNKNOWN, which matches neither power
                // transition, so the mode is kept.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // 電源の切り替えが終わった
                if ((mode == CurrentMode.POWER_CHANGING && state == WifiManager.WIFI_STATE_ENABLED)
                        || (mode == CurrentMode.POWER_STOPPING && state == WifiManager.WIFI_STATE_DISABLED)) {
                    setMode(CurrentMode.DISCONNECT);
                }
            }
            scheduleEvaluate();
        }
    };

    private final WLANControl.CallbackHandler loginResult = new WLANControl.CallbackHandler() {
        @Override
        public void handle(WLANControl.WLANControlParam param) {
            // Undoes the bindNetwork(true) made in login before anything else, on success and
            // failure alike.
            wifiControl.bindNetwork(false);
            sendQcAuth(QC_ACTION_AUTH_END, param.errorCode.getCode());
            if (param.errorCode == WLANControl.ERROR_CODE.ERROR_NO_ERROR) {
                setMode(CurrentMode.CONNECT);
                notify.cancelAlert();
                notify.updateState(CurrentMode.CONNECT, getString(R.string.status_connected),
                        notify.getLoginName(requestType) + " (" + lastSsid + ")", VIBRATE_PATTERN);
                // Marks that a login notification is showing, so refreshWidgets afterwards updates
                // it to the current state once the mode is DISCONNECT.
                loginNotified = true;
            } else {
                setMode(CurrentMode.DISCONNECT);
                // A cancelled request falls back to DISCONNECT without showing an error.
                if (param.errorCode != WLANControl.ERROR_CODE.ERROR_CANCEL) {
                    notify.showError(CurrentMode.CONNECTING, param.errorCode, requestWidgetId, requestType, param.replyMessage);
                }
            }
        }
    };

    private final WLANControl.CallbackHandler logoutResult = new WLANControl.CallbackHandler() {
        @Override
        public void handle(WLANControl.WLANControlParam param) {
            // Mirrors loginResult, except that a failed logout returns the mode to CONNECT.
            wifiControl.bindNetwork(false);
            if (param.errorCode == WLANControl.ERROR_CODE.ERROR_NO_ERROR) {
                setMode(CurrentMode.DISCONNECT);
                notify.cancelDeletable();
            } else {
                setMode(CurrentMode.CONNECT);
                if (param.errorCode != WLANControl.ERROR_CODE.ERROR_CANCEL) {
                    notify.showError(CurrentMode.DISCONNECTING, param.errorCode, requestWidgetId, requestType, param.replyMessage);
                }
            }
            // Checked after either outcome, so the Wi-Fi-off request is still honoured when the
            // logout fails.
            if (wifiOffPending) {
                wifiOffPending = false;
                stopWifi();
            }
        }
    };

    /**
     * The foreground flag lets start pick startForegroundService, and the id reaches
     * onStartCommand through EXTRA_APPWIDGET_ID.
     */
    public static void startServiceWithAction(Context context, String action, int appWidgetId, boolean foreground) {
        Intent intent = new Intent(context, WifiConnectService.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        start(context, intent, foreground);
    }

    public static void startServiceWithActionNoId(Context context, String action, boolean foreground) {
        Intent intent = new Intent(context, WifiConnectService.class);
        intent.setAction(action);
        start(context, intent, foreground);
    }

    /**
     * With no action and no id, onStartCommand takes the branch that reapplies settings and
     * schedules an evaluation.
     */
    public static void startServiceNoAction(Context context) {
        startServiceWithActionNoId(context, null, false);
    }

    /**
     * startForegroundService is used only on Android 8 and later, when requested, and when
     * CustomizeBase reports the service as not running. An IllegalStateException, as Android
     * throws for startService from the background on 8 and later, is only logged, so that request
     * is dropped.
     */
    private static void start(Context context, Intent intent, boolean foreground) {
        try {
            // バックグラウンドからの起動はフォアグラウンドサービスとして起動する
            if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !CustomizeBase.isServiceRunning(context)) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (IllegalStateException e) {
            DebugLog.error(WifiConnectService.class, "start,e=" + e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // CustomizeBase is initialised first, and WifiControl is built before WifiConnectNotify
        // because notify takes it.
        CustomizeBase.initialize(this);
        ((WifiConnectApp) getApplication()).setService(this);
        wifiControl = new WifiControl(this, statusHandler);
        notify = new WifiConnectNotify(this, wifiControl);
        notify.setVibratePattern(VIBRATE_PATTERN);
        wlanControl = new WLANControl(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);
        // Widgets placed before the service started are collected here, so they are redrawn before
        // any of them sends its id.
        for (int id : AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, WifiConnectWidget.class))) {
            widgetIds.add(id);
        }
        // Calls startForeground during creation, which a service started with
        // startForegroundService must do soon after starting.
        showStatusNotification();
        applySettings();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // INVALID_APPWIDGET_ID is 0, so an intent without the id extra fails every id > 0 check
        // below.
        int id = AppWidgetManager.INVALID_APPWIDGET_ID;
        String action = null;
        if (intent != null) {
            id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            action = intent.getAction();
        }
        // A positive id only registers a widget. Otherwise the start is plain, as from
        // startServiceNoAction or a START_STICKY restart with a null intent, and settings are
        // reapplied. Both paths schedule an evaluation.
        if (action == null) {
            if (id > 0) {
                widgetIds.add(id);
            } else {
                applySettings();
            }
            scheduleEvaluate();
        } else if (action.equals(ACTION_UNBIND)) {
            // A known widget is dropped together with its remembered SSID; without an id, every
            // widget is forgotten.
            if (id > 0) {
                widgetIds.remove(id);
                SharedPreferences.Editor editor = WifiConnectApp.getDefaultPrefs().edit();
                CustomizeBase.removeLastShowedSsid(id, editor);
                editor.apply();
            } else {
                widgetIds.clear();
            }
        } else if (action.equals(ACTION_BUTTON_CLICK) || action.equals(ACTION_PROGRESS_CLICK)) {
            onButtonClick(id);
        } else if (action.equals(ACTION_STATUS_CLICK) || action.equals(ACTION_ANT_CLICK)) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (action.equals(ACTION_SETTING_CLICK)) {
            Intent pref = new Intent(this, WifiConnectPref.class);
            pref.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
            pref.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            startActivity(pref.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (action.equals(ACTION_LOGIN_CLICK)) {
            // The type comes from the current SSID. An unmatched SSID gives INVALID, and login
            // then shows ERROR_SSID.
            login(CustomizeBase.resolveLoginType(wifiControl.getCurrentSsid()), id);
        } else if (action.equals(ACTION_LOGOUT_CLICK) || action.equals(ACTION_LOGOUT_WIFI_OFF_CLICK)) {
            // Assigned before logout starts, so logoutResult sees the right value.
            wifiOffPending = action.equals(ACTION_LOGOUT_WIFI_OFF_CLICK);
            logout(id);
        } else if (action.equals(ACTION_LOGIN_CANCEL_CLICK)) {
            // Cancel acts only in the matching in-flight mode and sets the resulting mode at once
            // instead of waiting for the callback.
            if (mode == CurrentMode.CONNECTING) {
                wlanControl.stop(requestId);
                setMode(CurrentMode.DISCONNECT);
            }
        } else if (action.equals(ACTION_LOGOUT_CANCEL_CLICK)) {
            if (mode == CurrentMode.DISCONNECTING) {
                wlanControl.stopWithFlag(requestId, true);
                setMode(CurrentMode.CONNECT);
            }
        } else if (action.equals(ACTION_WIFI_OFF_CLICK)) {
            // Any request in flight is stopped before the radio is turned off.
            if (mode == CurrentMode.CONNECTING || mode == CurrentMode.DISCONNECTING) {
                wlanControl.stop(requestId);
            }
            stopWifi();
        }
        // 常駐通知も出し直す(startForegroundService で起動されたときは毎回必要)
        refreshWidgets();
        // After the system kills the service it recreates it and delivers a null intent, which the
        // no-action branch above handles.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Pending evaluation is cancelled first, so evaluate cannot run on released controls.
        handler.removeCallbacks(evaluateTask);
        unregisterReceiver(receiver);
        wlanControl.destroy();
        wifiControl.release();
        notify.reset();
        ((WifiConnectApp) getApplication()).setService(null);
        super.onDestroy();
    }

    public CurrentMode getMode() {
        return mode;
    }

    /**
     * 常駐通知の表示を切り替える。Android 8以降はフォアグラウンドサービスの通知を消せないので表示のまま。
     */
    public void updateNotification(boolean show) {
        showStatus = show;
        showStatusNotification();
    }

    /**
     * 設定画面を閉じたとき。ログインしていなければ、変更された設定で次の評価から自動ログインをやり直す。
     */
    public void resetFlags() {
        // Clearing lastSsid makes the next evaluate treat the current SSID as new, so auto-login
        // may run with the changed settings. This happens only when no session or request is
        // active.
        if (mode == CurrentMode.DISCONNECT || mode == CurrentMode.UNKNOWN) {
            lastSsid = null;
        }
        applySettings();
        scheduleEvaluate();
    }

    public void onAppBackground() {
        applySettings();
        refreshWidgets();
    }

    private void showStatusNotification() {
        // Only below Android 8 may the service leave the foreground to hide the notification. From
        // 8 on, showStatus false is ignored and the notification is re-posted.
        if (!showStatus && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            stopForeground(true);
            return;
        }
        Notification notification = notify.buildSilentNotification(getString(R.string.appName), statusText(), false);
        // Android 14 and later require a foreground service type on this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(STATUS_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            startForeground(STATUS_NOTIFICATION_ID, notification);
        }
    }

    private void scheduleEvaluate() {
        // Removing before posting coalesces bursts: triggers at 0 ms, 300 ms and 800 ms give one
        // evaluate, at 1800 ms.
        handler.removeCallbacks(evaluateTask);
        handler.postDelayed(evaluateTask, 1000);
    }

    /**
     * 接続中のSSIDを調べ、新しい対象SSIDで自動ログインが有効ならログインする。
     */
    private void evaluate() {
        String ssid = null;
        // The SSID counts only while Wi-Fi is the active connection type. On mobile data ssid
        // stays null and is handled as disconnection.
        if (wifiControl.getConnectionType() == ConnectivityManager.TYPE_WIFI) {
            ssid = wifiControl.getCurrentSsid();
        }
        if (ssid == null) {
            // Wi-Fiが切れた
            if (mode == CurrentMode.CONNECTING || mode == CurrentMode.DISCONNECTING) {
                wlanControl.stop(requestId);
            }
            // Power transitions keep their mode so the WIFI_STATE_CHANGED branch can end them.
            // Clearing lastSsid lets a later reconnect to the same SSID trigger auto-login again.
            if (mode != CurrentMode.POWER_CHANGING && mode != CurrentMode.POWER_STOPPING) {
                notify.cancelDeletable();
                setMode(CurrentMode.DISCONNECT);
            }
            lastSsid = null;
        } else if (!ssid.equals(lastSsid)) {
            // The SSID is recorded before any login. If an auto-login to X fails, lastSsid stays X
            // and no retry happens until the SSID changes or resetFlags clears it. While a request
            // is in flight, the mode is left alone and no auto-login starts.
            lastSsid = ssid;
            if (mode != CurrentMode.CONNECTING && mode != CurrentMode.DISCONNECTING) {
                setMode(CurrentMode.DISCONNECT);
                WLANControl.LoginType type = CustomizeBase.resolveLoginType(ssid);
                if (type != WLANControl.LoginType.INVALID && isAutoLoginEnabled(type)) {
                    login(type, AUTO_LOGIN_ID);
                }
            }
        }
        refreshWidgets();
    }

    private void login(WLANControl.LoginType type, int widgetId) {
        SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
        // Type and widget are stored before the checks, so they reflect this attempt even when it
        // fails at once.
        requestType = type;
        requestWidgetId = widgetId;
        if (type == WLANControl.LoginType.INVALID) {
            notify.showError(CurrentMode.CONNECTING, WLANControl.ERROR_CODE.ERROR_SSID, widgetId, type, null);
            return;
        }
        // A manual login needs the type's manual flag on and both a user id and a decryptable
        // password, otherwise ERROR_AUTH.
        if (!prefs.getBoolean(CustomizeBase.getManualKey(type), false) || !hasCredentials(type)) {
            notify.showError(CurrentMode.CONNECTING, WLANControl.ERROR_CODE.ERROR_AUTH, widgetId, type, null);
            return;
        }
        requestId++;
        // 評価より先に始めたログインでも、ログインするSSIDを覚える
        lastSsid = wifiControl.getCurrentSsid();
        setMode(CurrentMode.CONNECTING);
        // Start carries no result; loginResult sends the end with the error code.
        sendQcAuth(QC_ACTION_AUTH_START, null);
        // Network binding is set before the request starts, and both result callbacks clear it.
        wifiControl.bindNetwork(true);
        wlanControl.startLogin(type, prefs.getString(CustomizeBase.getUserId(type), ""), getPassword(type),
                loginResult, requestId, CustomizeBase.getLoginSubType(lastSsid),
                prefs.getString(CustomizeBase.getNameKey(type), ""));
    }

    private void logout(int widgetId) {
        // requestType is not updated, so a logout error is reported with the type of the last
        // login attempt.
        requestWidgetId = widgetId;
        requestId++;
        setMode(CurrentMode.DISCONNECTING);
        wifiControl.bindNetwork(true);
        wlanControl.startLogout(logoutResult, requestId);
    }

    private void stopWifi() {
        // setWifiEnabled は要求した状態を返すので、切る前の状態で判断する (Android 10以降は切れない)
        boolean enabled = wifiControl.isWifiEnabled();
        wifiControl.setWifiEnabled(false);
        // POWER_STOPPING is entered only when Wi-Fi was on before the call and the platform is
        // below Android 10. Otherwise the mode is left as it was.
        if (enabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            setMode(CurrentMode.POWER_STOPPING);
        }
    }

    private void onButtonClick(int widgetId) {
        // With Wi-Fi off, Android 10 and later open the system Wi-Fi panel. Earlier versions enter
        // POWER_CHANGING only when the enable call returns true. During a power transition a click
        // does nothing.
        if (!wifiControl.isWifiEnabled()) {
            // Android 10以降はアプリからWi-Fiを入れられないのでパネルを開く
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startActivity(new Intent(Settings.Panel.ACTION_WIFI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (wifiControl.setWifiEnabled(true)) {
                setMode(CurrentMode.POWER_CHANGING);
            }
        } else if (mode != CurrentMode.POWER_CHANGING && mode != CurrentMode.POWER_STOPPING) {
            Intent dialog = new Intent(this, WidgetDialogActivity.class);
            dialog.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            dialog.putExtra(EXTRA_CURRENT_MODE, mode);
            startActivity(dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void setMode(CurrentMode newMode) {
        // Redraws happen only on a real change, so repeated calls with the same mode are cheap.
        if (mode != newMode) {
            mode = newMode;
            refreshWidgets();
        }
    }

    private void refreshWidgets() {
        // Each refresh re-posts the foreground notification with the current status text.
        showStatusNotification();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        String status = statusText();
        if (loginNotified && mode == CurrentMode.DISCONNECT) {
            // ログイン中の通知を出した後は、ログアウトしたら接続の通知も今の状態に合わせる(音・振動なし)
            notify.updateState(mode, status, status);
        }
        int level = wifiControl.getSignalLevel();
        // A fresh view is built for each widget id, and the per-id status text is set on it.
        for (int id : widgetIds) {
            WifiConnectWidgetView view = new WifiConnectWidgetView(this);
            view.updateViewForMode(this, mode, powerManager.isInteractive());
            view.setSignalIcon(this, level, mode);
            view.setStatusText(this, id, status);
        }
    }

    private String statusText() {
        // Three cases: not on Wi-Fi, on Wi-Fi with no SSID, or on Wi-Fi with the SSID formatted
        // into the string.
        if (wifiControl.getConnectionType() != ConnectivityManager.TYPE_WIFI) {
            return getString(R.string.A);
        }
        String ssid = wifiControl.getCurrentSsid();
        return ssid == null ? getString(R.string.z) : getString(R.string.y, ssid);
    }

    private boolean hasCredentials(WLANControl.LoginType type) {
        // A password that fails to decrypt comes back empty from getPassword and counts as
        // missing.
        return !WifiConnectApp.getDefaultPrefs().getString(CustomizeBase.getUserId(type), "").isEmpty()
                && !getPassword(type).isEmpty();
    }

    private boolean isAutoLoginEnabled(WLANControl.LoginType type) {
        SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
        // Auto-login needs the manual flag, the auto flag and complete credentials, so turning off
        // the manual flag also stops auto-login.
        return prefs.getBoolean(CustomizeBase.getManualKey(type), false)
                && prefs.getBoolean(CustomizeBase.getAutoKey(type), false) && hasCredentials(type);
    }

    /**
     * パスワードは設定画面で暗号化して保存されている(MyEditTextPreference)。
     */
    private String getPassword(WLANControl.LoginType type) {
        String stored = WifiConnectApp.getDefaultPrefs().getString(CustomizeBase.getPasswordKey(type), "");
        // An empty stored value skips decryption. A null from decryptWithKey becomes "" so callers
        // can call isEmpty safely.
        if (stored.isEmpty()) {
            return "";
        }
        String password = CryptUtil.decryptWithKey(stored, "CRYPT_KEY_PLACEHOLDER");
        return password == null ? "" : password;
    }

    /**
     * 品質チェックにログインの開始・終了を伝える(品質チェック中のみ)。
     */
    private void sendQcAuth(String action, Integer result) {
        if (qcIdentifier != null) {
            // setPackage limits delivery to receivers in this app's package. The result extra is
            // added only for AUTH_END.
            Intent intent = new Intent(action).setPackage(getPackageName()).putExtra("identifier", qcIdentifier);
            if (result != null) {
                intent.putExtra("result", result.intValue());
            }
            sendBroadcast(intent);
        }
    }

    /**
     * 品質チェックサービスを設定(pref_qc_setting)に合わせて開始・停止する。
     */
    private void updateQc() {
        SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
        String identifier = null;
        // With the setting on, the WI2 user id becomes the identifier even when empty: "" differs
        // from null, so it still sends ON with an empty identifier.
        if (prefs.getBoolean("pref_qc_setting", false)) {
            identifier = prefs.getString(CustomizeBase.getUserId(WLANControl.LoginType.WI2), "");
        }
        // An unchanged identifier sends nothing, so frequent applySettings calls do not restart
        // the quality-check service.
        if (Objects.equals(identifier, qcIdentifier)) {
            return;
        }
        qcIdentifier = identifier;
        Intent intent = new Intent(this, WifiConnectQcService.class).setAction(QC_ACTION_SETTING);
        intent.putExtra("switch", identifier != null ? "ON" : "OFF");
        intent.putExtra("identifier", identifier);
        startService(intent);
    }

    /**
     * 設定を反映する: 品質チェック、自動接続するSSIDの登録・削除、常駐通知。
     */
    private void applySettings() {
        // Quality check is updated even before the Inited flag is set; SSID registration waits for
        // it.
        updateQc();
        SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
        if (!prefs.getBoolean("Inited", false)) {
            return;
        }
        // A pending reset forces re-registration of every auto-login type. The flag is cleared
        // after the loop, so the reset happens only once.
        boolean reset = prefs.getBoolean("need_reset_ssid", false);
        SharedPreferences.Editor editor = prefs.edit();
        for (Object o : CustomizeBase.getLoginTypes()) {
            WLANControl.LoginType type = (WLANControl.LoginType) o;
            if (!CustomizeBase.hasAutoConnectForType(type)) {
                continue;
            }
            String key = CustomizeBase.getSetSsidKey(type);
            boolean registered = prefs.getBoolean(key, false);
            if (isAutoLoginEnabled(type)) {
                if (reset || !registered) {
                    boolean added = true;
                    String userId = prefs.getString(CustomizeBase.getUserId(type), "");
                    String password = getPassword(type);
                    for (Object s : CustomizeBase.getSsidSets(type)) {
                        CustomizeBase.SSID_SET set = (CustomizeBase.SSID_SET) s;
                        if (set.autoConnect) {
                            // &= does not short-circuit, so every set is tried. If one of two
                            // returns -1, added is false and registration is retried at the next
                            // applySettings.
                            added &= wifiControl.addConfig(set.ssid, set.password, set.sortOrder, set.groupIndex,
                                    userId, password, set.shared) >= 0;
                        }
                    }
                    editor.putBoolean(key, added);
                }
            } else if (registered) {
                // 削除できなかった場合は利用者に削除してもらう
                if (!wifiControl.disableOrDeleteConfigs(CustomizeBase.getSsidSets(type), true)) {
                    Intent intent = new Intent(this, WifiResetActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                editor.putBoolean(key, false);
            }
        }
        editor.putBoolean("need_reset_ssid", false).apply();
        // The notification is applied last and shown or hidden according to
        // CustomizeBase.isGeneralNotifyEnabled(true).
        updateNotification(CustomizeBase.isGeneralNotifyEnabled(true));
    }
}
