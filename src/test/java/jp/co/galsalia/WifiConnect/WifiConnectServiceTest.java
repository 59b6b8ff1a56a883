/*
 * Runs WifiConnectService end to end against a local portal reached through the HTTP proxy
 * properties, with Wi-Fi reported as connected to "Wi2", WI2 credentials stored and one app
 * widget. startService starts the service as the settings screen does, and command delivers
 * further actions straight to onStartCommand. The tests then wait on the service's mode and read
 * the widget's text, the notifications and the portal's login and logoff counters. Other tests
 * cover CompatibleWifiManager's handling of profiles and suggestions, the Wi-Fi reset notice and
 * the QC switch relayed to WifiConnectQcService.
 */
package jp.co.galsalia.WifiConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.galsalia.wificonnectqclib.WifiConnectQcService;
import stub.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WifiConnectServiceTest {

    private Application app;
    /**
     * Counts logins and logoffs the portal accepted; its server is closed in tearDown.
     */
    private PortalStandIn portal;
    /**
     * Id of the widget created in setUp; every start and command carries it.
     */
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        // Only coarse and fine location are granted, since these tests don't pass through the
        // settings screen's dialogs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.connectWifi(app, "Wi2");
        // The portal accepts the single account user1 with secret1, which setUp stores as the WI2
        // id and, through setPassword, as the password.
        portal = new PortalStandIn(Collections.singletonMap("user1", "secret1"));
        // Routes the service's HTTP traffic through the portal's server. The proxy system
        // properties are process-wide, so tearDown clears both after closing it.
        portal.server.useAsProxy();
        // Inited plus manual and auto login for WI2 let the service log in by itself once started;
        // commit makes the writes synchronous.
        WifiConnectApp.getDefaultPrefs().edit()
                .putBoolean("Inited", true)
                .putBoolean("manual_wi2", true)
                .putBoolean("auto_wi2", true)
                .putString("userid_wi2", "user1")
                .commit();
        setPassword("secret1");
        // Registers a WifiConnectWidget so the service has a widget whose rendered views can be
        // read back.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WifiConnectWidget.class, R.layout.widget);
    }

    @After
    public void tearDown() throws Exception {
        portal.server.close();
        System.clearProperty("http.proxyHost");
        System.clearProperty("https.proxyHost");
    }

    private void setPassword(String password) {
        // Stored encrypted with the same key string the screen test decrypts with.
        WifiConnectApp.getDefaultPrefs().edit()
                .putString("password_wi2", CryptUtil.encryptWithKey(password, "CRYPT_KEY_PLACEHOLDER")).commit();
    }

    /** Started for the widget as the settings screen does once set up. */
    private WifiConnectService startService() {
        // Robolectric records the start without running the service, so the intent is popped from
        // the shadow, checked for the widget id and handed to a ServiceController.
        WifiConnectService.startServiceWithAction(app, null, widgetId, false);
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(widgetId, start.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        ServiceController<WifiConnectService> controller = Robolectric.buildService(WifiConnectService.class, start);
        // create, then startCommand with flags 0 and start id 1, runs the start-up path once;
        // later commands use start ids 2 and 3.
        return controller.create().startCommand(0, 1).get();
    }

    private void command(WifiConnectService service, String action) {
        Intent intent = new Intent(app, WifiConnectService.class).setAction(action)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Called directly, so the action is handled synchronously and the mode can be asserted
        // right after.
        service.onStartCommand(intent, 0, 2);
    }

    private String widgetText(int id) {
        // Reads the views the shadow AppWidgetManager last rendered for the widget.
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Notification notification(int id) {
        // Returns null when no notification with that id is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Whether any notification of the app shows the text (as its ticker, title or text). */
    private boolean anyNotificationSays(String text) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns a missing field into "null", so notifications lacking a ticker,
            // title or text are compared without throwing.
            if (text.equals(String.valueOf(n.tickerText)) || text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void autoLoginOnWi2LogsInAtThePortal() throws Exception {
        // the host may rebuild the widget from the last full update alone
        shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
        WifiConnectService service = startService();

        // The login completes asynchronously, hence the wait for CONNECT before checking that the
        // portal saw exactly one login.
        TestSupport.waitFor(() -> service.getMode() == WifiConnectService.CurrentMode.CONNECT);
        assertEquals(1, portal.logins.get());
        assertEquals(app.getString(R.string.status_connected), widgetText(R.id.mode_text));
        assertEquals(app.getString(R.string.button_text_connected), widgetText(R.id.action_button));
        assertEquals(app.getString(R.string.y, "Wi2"), widgetText(R.id.status_text));
        assertNotNull(notification(10));
    }

    @Test
    public void wrongPasswordEndsInAuthError() throws Exception {
        // The portal refuses the wrong password, so its login counter stays 0.
        setPassword("wrong");
        WifiConnectService service = startService();

        // The wait ends when notification 2 is posted; its ticker must be resource O formatted
        // with q1.
        TestSupport.waitFor(() -> notification(2) != null);
        assertEquals(WifiConnectService.CurrentMode.DISCONNECT, service.getMode());
        assertEquals(0, portal.logins.get());
        assertEquals(app.getString(R.string.O, app.getString(R.string.q1)), notification(2).tickerText.toString());
    }

    @Test
    public void logoutClickLogsOff() throws Exception {
        WifiConnectService service = startService();
        TestSupport.waitFor(() -> service.getMode() == WifiConnectService.CurrentMode.CONNECT);

        assertTrue(anyNotificationSays(app.getString(R.string.status_connected)));

        // The logout click switches to DISCONNECTING at once; the logoff at the portal then
        // completes asynchronously.
        command(service, WifiConnectService.ACTION_LOGOUT_CLICK);
        assertEquals(WifiConnectService.CurrentMode.DISCONNECTING, service.getMode());
        TestSupport.waitFor(() -> service.getMode() == WifiConnectService.CurrentMode.DISCONNECT);
        assertEquals(1, portal.logoffs.get());
        assertEquals(app.getString(R.string.button_text_disconnected), widgetText(R.id.action_button));
        assertFalse(anyNotificationSays(app.getString(R.string.status_connected)));

        // the resident notice follows the network as the widget does
        TestSupport.connectWifi(app, "OtherCafe");
        // An RSSI change is enough to refresh notification 1, which must now name OtherCafe and no
        // longer Wi2.
        wifiEvent(WifiManager.RSSI_CHANGED_ACTION);
        assertEquals(app.getString(R.string.y, "OtherCafe"), notification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(anyNotificationSays(app.getString(R.string.y, "Wi2")));
    }

    @Test
    public void logoutCancelKeepsTheLoginNotice() throws Exception {
        WifiConnectService service = startService();
        TestSupport.waitFor(() -> service.getMode() == WifiConnectService.CurrentMode.CONNECT);

        command(service, WifiConnectService.ACTION_LOGOUT_CLICK);
        // A cancel straight after the logout click, with no wait between, returns the mode to
        // CONNECT and keeps the connected notice.
        command(service, WifiConnectService.ACTION_LOGOUT_CANCEL_CLICK);
        assertEquals(WifiConnectService.CurrentMode.CONNECT, service.getMode());
        assertTrue(anyNotificationSays(app.getString(R.string.status_connected)));
    }

    /** As from the system's captive-portal sign-in: WidgetDialogActivity's login before any evaluation. */
    @Test
    public void loginClickOnAFreshServiceHoldsUntilWifiIsLost() throws Exception {
        // Auto login is off, so the only login is the one the click triggers.
        WifiConnectApp.getDefaultPrefs().edit().putBoolean("auto_wi2", false).commit();
        WifiConnectService service = startService();

        command(service, WifiConnectService.ACTION_LOGIN_CLICK);
        TestSupport.waitFor(() -> service.getMode() == WifiConnectService.CurrentMode.CONNECT);
        assertTrue(anyNotificationSays(app.getString(R.string.q1) + " (Wi2)"));

        // A signal change while still on the network leaves the login in place.
        wifiEvent(WifiManager.RSSI_CHANGED_ACTION);
        assertEquals(WifiConnectService.CurrentMode.CONNECT, service.getMode());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing every network and the active network info, then broadcasting
        // CONNECTIVITY_ACTION, makes the service see Wi-Fi lost and drop to DISCONNECT.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        wifiEvent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(WifiConnectService.CurrentMode.DISCONNECT, service.getMode());
        assertFalse(anyNotificationSays(app.getString(R.string.status_connected)));
    }

    /** A broadcast that WifiControl hands on from its own thread; the service evaluates a second later. */
    private void wifiEvent(String action) throws InterruptedException {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        // The real sleep gives the forwarding thread time to pass the broadcast on. idleFor then
        // advances the looper clock two seconds, past the one-second delay, so the evaluation
        // runs.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The enabled profiles as the app keeps them (from Android 11 network suggestions, which it records itself). */
    private Set<String> configuredSsids() {
        Set<String> ssids = new HashSet<>();
        // Only profiles with status ENABLED count; their SSIDs are quoted, as the expected sets
        // are.
        for (Object o : new CompatibleWifiManager(app).getConfiguredNetworks()) {
            WifiConfiguration config = (WifiConfiguration) o;
            if (config.status == WifiConfiguration.Status.ENABLED) {
                ssids.add(config.SSID);
            }
        }
        return ssids;
    }

    @Test
    public void autoLoginRegistersTheProvidersSsidsUntilItIsTurnedOff() throws Exception {
        WifiConnectService service = startService();
        Set<String> expected = new HashSet<>();
        // Expected: the quoted SSID of every WI2 set marked autoConnect.
        for (Object o : CustomizeBase.getSsidSets(WLANControl.LoginType.WI2)) {
            CustomizeBase.SSID_SET set = (CustomizeBase.SSID_SET) o;
            if (set.autoConnect) {
                expected.add("\"" + set.ssid + "\"");
            }
        }
        // Guards against an empty expectation, which would pass trivially against an empty list.
        assertFalse(expected.isEmpty());
        assertEquals(expected, configuredSsids());

        WifiConnectApp.getDefaultPrefs().edit().putBoolean("auto_wi2", false).commit();
        shadowOf(app).clearStartedServices();
        // notifyConfigChanged starts the service. Older starts are cleared first, so the one
        // popped here is that start; it is delivered by hand with start id 3, after which no WI2
        // profile may remain.
        CustomizeBase.notifyConfigChanged(app, true);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        assertTrue(configuredSsids().isEmpty());
    }

    @Test
    public void settingsApplyWhenTheAppLeavesTheForegroundNotBetweenItsScreens() throws Exception {
        WifiConnectApp.getDefaultPrefs().edit().putBoolean("auto_wi2", false).commit();
        startService();
        WifiConnectApp.getDefaultPrefs().edit().putBoolean("auto_wi2", true).commit();

        // Two plain activities imitate moving between screens. The second is set up before the
        // first stops, so the app never leaves the foreground and the changed auto setting must
        // not be applied yet.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class);
        first.pause();
        second.setup();
        first.stop();
        assertTrue(configuredSsids().isEmpty());
        // Stopping the last visible activity sends the app to the background, and only then must
        // the WI2 profiles be registered.
        second.pause().stop();
        assertFalse(configuredSsids().isEmpty());
    }

    private static WifiConfiguration openNetwork(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // KeyMgmt NONE makes the profile an open network; the SSID is quoted as WifiConfiguration
        // expects.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    @Test
    public void wifiIsSwitchedOnFromOff() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // CompatibleWifiManager's own switch-on must report success and leave Wi-Fi enabled.
        assertTrue(new CompatibleWifiManager(app).setWifiEnabled(app, true));
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void networkSuggestionsOnlyTouchTheAppsOwnEntries() {
        // Asserted first, so the rest of the test runs with CustomizeBase.isRestricted() true.
        assertTrue(CustomizeBase.isRestricted());
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Home and Office are added to the device directly, not through CompatibleWifiManager; the
        // final count checks that both survive.
        wifi.addNetwork(openNetwork("Home"));
        wifi.addNetwork(openNetwork("Office"));
        CompatibleWifiManager compatible = new CompatibleWifiManager(app);
        WifiConfiguration cafe = openNetwork("Cafe");
        int id = compatible.addNetwork(cafe);
        assertTrue(compatible.enableNetwork(id, cafe.SSID, false));
        assertTrue(compatible.disableNetwork(id, cafe.SSID));
        assertTrue(compatible.enableNetwork(compatible.addNetwork(openNetwork("Bar")), "\"Bar\"", false));

        // added again after it was disabled, it is suggested again when enabled
        assertEquals(id, compatible.addNetwork(cafe));
        assertTrue(compatible.enableNetwork(id, cafe.SSID, false));
        assertEquals("Cafe", wifi.getNetworkSuggestions().get(0).getSsid());

        // Removing Cafe leaves exactly the two networks added directly.
        assertTrue(compatible.removeNetwork(id, cafe.SSID));
        assertEquals(2, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void wifiResetNoticeOpensTheWifiSettings() {
        // as the service sends it when a provider's profiles could not be removed
        Intent intent = new Intent(app, WifiResetActivity.class).putExtra("type", WLANControl.LoginType.UQ);
        // Started with FLAG_ACTIVITY_NEW_TASK and type UQ; the dialog must show alert_uq_del_text.
        WifiResetActivity activity = Robolectric.buildActivity(WifiResetActivity.class, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_uq_del_text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // OK opens the system Wi-Fi settings and finishes the notice.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginCancelReturnsToDisconnect() throws Exception {
        WifiConnectApp.getDefaultPrefs().edit().putBoolean("auto_wi2", false).commit();
        WifiConnectService service = startService();
        // Idling two seconds first lets the start-up evaluation settle before the login click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        command(service, WifiConnectService.ACTION_LOGIN_CLICK);
        // The click sets CONNECTING synchronously, and the cancel returns to DISCONNECT at once.
        assertEquals(WifiConnectService.CurrentMode.CONNECTING, service.getMode());
        command(service, WifiConnectService.ACTION_LOGIN_CANCEL_CLICK);
        assertEquals(WifiConnectService.CurrentMode.DISCONNECT, service.getMode());
        // The sleep and idle let any login work already under way run out. The mode must stay
        // DISCONNECT, and notification 2, which the wrong-password test waits for, must not be
        // posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(WifiConnectService.CurrentMode.DISCONNECT, service.getMode());
        assertNull(notification(2));
    }

    /** WifiConnectQC's switch ends in CustomizeBase.notifyConfigChanged, which reaches the service. */
    private Intent switchQc(WifiConnectService service, boolean on) {
        // Stores the switch state, then notifyConfigChanged starts WifiConnectService. That start
        // is fed to onStartCommand with start id 3, after which the next start must be
        // WifiConnectQcService with switch ON or OFF.
        WifiConnectApp.getDefaultPrefs().edit().putBoolean("pref_qc_setting", on).commit();
        CustomizeBase.notifyConfigChanged(app, true);
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(WifiConnectService.class.getName(), restart.getComponent().getClassName());
        service.onStartCommand(restart, 0, 3);
        Intent qc = shadowOf(app).getNextStartedService();
        assertEquals(WifiConnectQcService.class.getName(), qc.getComponent().getClassName());
        assertEquals(on ? "ON" : "OFF", qc.getStringExtra("switch"));
        return qc;
    }

    @Test
    public void qcSwitchDrivesTheQcServiceAroundLogins() throws Exception {
        WifiConnectService service = startService();
        // Clears the starts left by startService, so switchQc pops the start it causes.
        shadowOf(app).clearStartedServices();

        Intent on = switchQc(service, true);
        // The ON intent carries the stored id user1 and is then used to start the QC service.
        assertEquals("user1", on.getStringExtra("identifier"));
        ServiceController<WifiConnectQcService> qc = Robolectric.buildService(WifiConnectQcService.class, on);
        qc.create().startCommand(0, 1);

        TestSupport.waitFor(() -> service.getMode() == WifiConnectService.CurrentMode.CONNECT);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The auth broadcasts are matched by action suffix. The start broadcast must carry user1,
        // the end broadcast must report result 0, and the start must come first.
        Intent start = broadcasts.stream().filter(i -> i.getAction().endsWith("ACTION_AUTH_START")).findFirst().get();
        Intent end = broadcasts.stream().filter(i -> i.getAction().endsWith("ACTION_AUTH_END")).findFirst().get();
        assertEquals("user1", start.getStringExtra("identifier"));
        assertEquals(0, end.getIntExtra("result", -1));
        assertTrue(broadcasts.indexOf(start) < broadcasts.indexOf(end));

        // The OFF intent goes to the same QC controller with start id 2, and the QC service must
        // then have stopped itself.
        qc.withIntent(switchQc(service, false)).startCommand(0, 2);
        assertTrue(shadowOf(qc.get()).isStoppedBySelf());
    }
}
