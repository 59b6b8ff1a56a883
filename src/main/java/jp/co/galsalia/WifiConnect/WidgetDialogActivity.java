/*
 * Declares an abstract class with no members, so it cannot be instantiated directly.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WidgetDialogActivity extends AppCompatActivity {

    /**
     * Labels the dialog currently shows; buildChoiceDialog fills it and the click listener indexes
     * it with the tapped position, so both must see the same array.
     */
    private CharSequence[] items = null;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no widget id; the captive-portal path
     * overwrites it with -1 before any action is sent.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private WifiConnectService.CurrentMode currentMode = WifiConnectService.CurrentMode.UNKNOWN;
    /**
     * Set by finish() so that onPause does not call finish a second time.
     */
    private boolean finished = false;

    @Override
    public void finish() {
        super.finish();
        finished = true;
        // Passing 0 for both animations closes the activity without an exit transition.
        overridePendingTransition(0, 0);
    }

    private void sendAction(String action) {
        // Every action carries the widget id held at that moment (-1 on the captive-portal path)
        // and false as the last argument.
        WifiConnectService.startServiceWithAction(WidgetDialogActivity.this, action, appWidgetId, false);
    }


    /**
     * Needs currentMode set first, which onCreate does before calling it; the mode decides which
     * labels appear, with Cancel always last.
     */
    private Dialog buildChoiceDialog() {
        final CharSequence textWifiOff = getText(R.string.actionWifiOff);
        final CharSequence textLogin = getText(R.string.actionLogin);
        final CharSequence textLogout = getText(R.string.actionLogout);
        final CharSequence textLogoutWifiOff = getText(R.string.actionLogoutWifiOff);
        final CharSequence textLoginCancel = getText(R.string.actionLoginCancel);
        final CharSequence textLogoutCancel = getText(R.string.actionLogoutCancel);
        final CharSequence textCancel = getText(R.string.actionCancel);
        final WifiControl wifiControl = new WifiControl(WifiConnectApp.getAppContext(), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(WidgetDialogActivity.this, R.style.alertDialogTheme);

        switch (currentMode) {
            case UNKNOWN:
            case POWER_CHANGING:
            case POWER_STOPPING:
            case DISCONNECT:
                // A login option is offered only if the current SSID resolves to a login type
                // other than INVALID; otherwise only Wi-Fi off and Cancel remain.
                final WLANControl.LoginType loginType =
                        CustomizeBase.resolveLoginType(wifiControl.getCurrentSsid());
                if (loginType == WLANControl.LoginType.INVALID) {
                    items = new CharSequence[] {
                            textWifiOff,
                            textCancel
                    };
                } else {
                    items = new CharSequence[] {
                            textLogin,
                            textWifiOff,
                            textCancel
                    };
                }
                break;
            case CONNECT:
                // From API 29 (Q) the combined logout-and-Wi-Fi-off entry is left out, so a
                // connected session shows just Logout and Cancel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    items = new CharSequence[] {
                            textLogout,
                            textCancel
                    };
                } else {
                    items = new CharSequence[] {
                            textLogout,
                            textLogoutWifiOff,
                            textCancel
                    };
                }
                break;
            case DISCONNECTING:
                items = new CharSequence[] {
                        textLogoutCancel,
                        textWifiOff,
                        textCancel
                };
                break;
            case CONNECTING:
                items = new CharSequence[] {
                        textLoginCancel,
                        textWifiOff,
                        textCancel
                };
                break;
            default:
                break;
        }
        // Matches on label text rather than index, because the same action sits at different
        // positions in each mode; Cancel matches no branch and only finishes.
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals(textWifiOff)) {
                    // On API 29 and above Wi-Fi off opens the system Wi-Fi settings panel instead
                    // of asking the service to switch Wi-Fi off.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent intent = new Intent(android.provider.Settings.Panel.ACTION_WIFI);
                        startActivity(intent);
                    } else {
                        sendAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_WIFI_OFF_CLICK");
                    }
                }
                else if (items[which].equals(textLogin)) {
                    sendAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_LOGIN_CLICK");
                }
                else if (items[which].equals(textLogout)) {
                    sendAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_LOGOUT_CLICK");
                }
                else if (items[which].equals(textLogoutWifiOff)) {
                    sendAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_LOGOUT_WIFI_OFF_CLICK");
                }
                else if (items[which].equals(textLoginCancel)) {
                    sendAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_LOGIN_CANCEL_CLICK");
                }
                else if (items[which].equals(textLogoutCancel)) {
                    sendAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_LOGOUT_CANCEL_CLICK");
                }
                // Runs after every pick, Cancel included, so the activity never outlives its
                // dialog.
                finish();
            }
        });
        // Back or a touch outside the dialog cancels it, and that also closes the activity.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any resolveLoginType or key lookup below.
        CustomizeBase.initialize(this);

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Parcelable network = null;
        final WifiControl wifiControl = new WifiControl(WifiConnectApp.getAppContext(), null);

        // The network extra is read only on API 23 (M) and above, so on older devices the widget
        // path always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            network = getIntent().getParcelableExtra(ConnectivityManager.EXTRA_NETWORK);
            if (network != null) {
                final WLANControl.LoginType loginType =
                        CustomizeBase.resolveLoginType(wifiControl.getCurrentSsid());
                // An SSID with no known login type is passed to the system captive-portal login
                // screen by retargeting this same intent, keeping its extras.
                if (loginType == WLANControl.LoginType.INVALID) {
                    Toast.makeText(WidgetDialogActivity.this,
                            getString(R.string.toastConnectFailedFormat,
                                    getString(R.string.appName)),
                            Toast.LENGTH_LONG).show();

                    try {
                        final Intent intent = getIntent();
                        intent.setClassName("com.android.captiveportallogin",
                                "com.android.captiveportallogin.CaptivePortalLoginActivity");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // ログイン画面が起動できなければそのまま閉じる
                    }
                    finish();
                    return;
                }

                final SharedPreferences defaultPrefs =
                        WifiConnectApp.getDefaultPrefs();
                // The captive-portal path needs the isSetWidget preference to be true; otherwise
                // the user is told to add the widget and the activity closes.
                if (!defaultPrefs.getBoolean("isSetWidget", false)) {
                    String appName = getString(R.string.appName);
                    Toast.makeText(WidgetDialogActivity.this,
                            getString(R.string.toastSetWidgetFormat, appName),
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // Both preferences are keyed by login type; only when auto login is on and the
                // manual step is marked done does the activity stop with an already-done toast.
                final boolean autoEnabled = defaultPrefs.getBoolean(
                        CustomizeBase.getAutoKey(loginType), false);
                final boolean manualDone = defaultPrefs.getBoolean(
                        CustomizeBase.getManualKey(loginType), false);

                if (autoEnabled && manualDone) {
                    Toast.makeText(WidgetDialogActivity.this, R.string.toastAlreadyDone,
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // useNetwork is looked up and invoked by reflection on whatever class the extra
                // holds; every reflection failure is only logged, so the flow still reaches the
                // dialog.
                final Parcelable captivePortal = getIntent().getParcelableExtra("android.net.extra.CAPTIVE_PORTAL");
                if (captivePortal != null) {
                    Class<? extends Parcelable> class_Parcelable = captivePortal.getClass();
                    try {
                        final Method method_useNetwork = class_Parcelable.getMethod("useNetwork");
                        if (method_useNetwork == null) {
                            DebugLog.error(this, "onCreate", "method_useNetwork=null");
                        } else {
                            method_useNetwork.invoke(captivePortal);
                        }
                    } catch (NoSuchMethodException e) {
                        DebugLog.debug(this, "onCreate", "NoSuchMethodException e="
                                + e.toString());
                    } catch (IllegalArgumentException e) {
                        DebugLog.debug(this, "onCreate", "IllegalArgumentException e="
                                + e.toString());
                    } catch (IllegalAccessException e) {
                        DebugLog.debug(this, "onCreate", "IllegalAccessException e="
                                + e.toString());
                    } catch (InvocationTargetException e) {
                        DebugLog.debug(this, "onCreate", "InvocationTargetException e="
                                + e.toString());
                    }
                }
            }
        }

        // On the captive-portal path the mode is forced to DISCONNECT, so the dialog offers Login
        // whenever the login type is valid, and the widget id becomes -1.
        if (network != null) {
            currentMode = WifiConnectService.CurrentMode.DISCONNECT;
            appWidgetId = -1;
        } else {
            // The widget path cannot go on without a valid widget id, because every action sent to
            // the service carries it.
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                DebugLog.error(this, "onCreate", "appWidgetId=invalid");
                finish();
                return;
            }
            // A missing currentMode extra falls back to UNKNOWN, which gets the same choices as
            // DISCONNECT.
            currentMode = (WifiConnectService.CurrentMode) getIntent().getSerializableExtra(
                    "currentMode");
            if (currentMode == null) {
                currentMode = WifiConnectService.CurrentMode.UNKNOWN;
            }
        }

        // Wi-Fiがオフの場合は、ボタン操作としてサービスに任せる
        if (!wifiControl.isWifiEnabled()) {
            // This check runs before the mode checks, so with Wi-Fi disabled no dialog is shown in
            // any mode.
            WifiConnectService.startServiceWithAction(WidgetDialogActivity.this,
                    "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_BUTTON_CLICK",
                    appWidgetId, false);
            finish();
            return;
        }

        // While the power state is changing or stopping, the tap is forwarded as a plain button
        // click instead of showing choices.
        if (currentMode == WifiConnectService.CurrentMode.POWER_CHANGING
                || currentMode == WifiConnectService.CurrentMode.POWER_STOPPING) {
            sendAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_BUTTON_CLICK");
            finish();
            return;
        }

        final Dialog dialog = buildChoiceDialog();
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!finished) {
            finish();
        }
    }
}
