/*
 * Exercises WifiConnectPref along the paths that open it: the launcher, a widget configuration
 * request and its own CONFIG action, both before and after first-time set-up. open builds and
 * resumes the activity and idles the main looper so that start-up dialogs appear; screen and
 * message read the preference list and dialog text. A first run walks a chain of dialogs: the
 * location notice; then, depending on how the Wi-Fi service answers suggestion calls, a set-up
 * step and a location dialog; then the notification prompt. A tap on view n then starts
 * WifiConnectService for the widget. setUpDone writes the state that skips this chain.
 */
package jp.co.galsalia.WifiConnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectPrefTest {

    /**
     * Set per test in setUp and used for resources, permission grants and the shadow's record of
     * started services and broadcasts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        // A bind with flags 0 reaches only a running service; Robolectric answers every bind, so give it a binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WifiConnectService.class), new WifiConnectService().new MyBinder());
    }

    private WifiConnectPref open(Intent intent) {
        // setup() resumes the activity; the idle then shows the dialogs posted while it starts, so
        // callers can read them with ShadowDialog.getLatestDialog.
        WifiConnectPref activity = Robolectric.buildActivity(WifiConnectPref.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceScreen screen(WifiConnectPref activity) {
        // The activity hosts its PreferenceFragmentCompat in android.R.id.content.
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    private static String message(Dialog dialog) {
        // Takes a plain Dialog because both the androidx and the framework AlertDialog show their
        // text in android.R.id.message, and the tests read both kinds.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launcherOpensTheSettingsWithTheLocationPermissionNotice() {
        // A launcher start without the Inited flag opens the full list, including set_ok_button.
        WifiConnectPref activity = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WifiConnectPref.class));

        PreferenceScreen screen = screen(activity);
        // Collects top-level keys in display order, so the expected list fixes both which entries
        // appear and their order.
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        assertEquals(List.of("wifi_setting", "wi2", "set_ok_button", "ap_menu", "generic_notification_setting",
                "wifi_notification_setting", "ap_location_permission", "ap_privacy_policy", "version_screen"), keys);
        assertEquals(app.getString(R.string.A), screen.findPreference("wifi_setting").getSummary());
        Preference wi2 = screen.findPreference("wi2");
        assertEquals("Wi2設定", wi2.getTitle());
        // The WI2 summary joins resources H and r with " / ", then a newline, then b0 followed
        // directly by f0.
        assertEquals(app.getString(R.string.H) + " / " + app.getString(R.string.r) + "\n"
                + app.getString(R.string.b0) + app.getString(R.string.f0), wi2.getSummary());
        // The WI2 entry opens WifiConnectPrefAp with intent data "Wi2".
        assertEquals(WifiConnectPrefAp.class.getName(), wi2.getIntent().getComponent().getClassName());
        assertEquals("Wi2", wi2.getIntent().getDataString());
        // Version title is resource o formatted with "1.0".
        assertEquals(app.getString(R.string.o, "1.0"), screen.findPreference("version_screen").getTitle());

        // Without location permission the first dialog asks for it; OK requests it with code 1000.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without location permission, P0 follows the text of resource a; when all location
        // permissions are held, the notice shows a alone.
        assertEquals(app.getString(R.string.a, app.getString(R.string.appName)) + app.getString(R.string.P0), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the request instead of showing a system prompt; the test checks code
        // 1000 and the coarse-then-fine order.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
    }

    @Test
    public void firstRunWithPermissionsGrantedEndsWithTheOkButton() {
        // All three location permissions are granted, so the notice omits the permission request
        // text.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Opened as a widget configuration request for id 42. Until set-up completes, the result
        // stays RESULT_CANCELED, which a widget host treats as not configured.
        WifiConnectPref activity = open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WifiConnectPref.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // With location held: the one-time notice, then (overlay allowed here) the notification prompt.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.a, app.getString(R.string.appName)), message(notice));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notification = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.G0), message(notification));
        notification.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the prompt records a permission request with code 2000.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2000, request.requestCode);
        // Robolectric does not answer permission requests, so the grant and the result callback
        // are delivered by hand.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(2000, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // setButtonTapReachesItsClickListenerWithoutABindListener shows that view n reaches
        // PreferenceSetButton's click listener; tapping it here completes set-up.
        activity.findViewById(R.id.n).performClick();

        assertTrue(WifiConnectApp.getDefaultPrefs().getBoolean("Inited", false));
        Intent started = null;
        // Skips intents that carry data and keeps overwriting, so it is the last data-free start
        // that must target WifiConnectService with widget id 42.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getData() == null) started = intent;
        }
        assertNotNull(started);
        assertEquals(WifiConnectService.class.getName(), started.getComponent().getClassName());
        assertEquals(42, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The configuration result becomes RESULT_OK and returns the same widget id, as a widget
        // host expects on success.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(42, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The last broadcast must be the update for widget 42, and the activity must be finishing.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(42, update.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
    }

    /** A device's Wi-Fi service: removing the app's dummy suggestion fails until it has been added. */
    @Implements(WifiManager.class)
    public static class ShadowDeviceWifiManager extends ShadowWifiManager {
        /**
         * Shared by every shadow instance; remembers whether an add has happened since the last
         * remove.
         */
        static boolean added;

        @Implementation
        protected int addNetworkSuggestions(List<WifiNetworkSuggestion> suggestions) {
            added = true;
            return WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS;
        }

        @Implementation
        protected int removeNetworkSuggestions(List<WifiNetworkSuggestion> suggestions) {
            // Reads, then clears the flag, so each remove succeeds only after an add; a remove
            // with no add before it reports ERROR_REMOVE_INVALID.
            boolean wasAdded = added;
            added = false;
            return wasAdded ? WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS
                    : WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID;
        }
    }

    @Test
    @Config(shadows = ShadowDeviceWifiManager.class)
    public void onAndroid11PlusTheSetupStepAndLocationDialogComeBeforeTheServiceStarts() {
        // Reset because the flag is static and may still hold a value from another test.
        ShadowDeviceWifiManager.added = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WifiConnectPref.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With this Wi-Fi shadow, accepting the notice leads to a set-up dialog with message R0.
        // It is a framework AlertDialog rather than the androidx one, hence the cast.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog setup = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.R0), message(setup));
        setup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor advances the main looper's clock by 500 ms, running work posted with a delay up
        // to that, after which the dialog with message d is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        android.app.AlertDialog location = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.d), message(location));
        location.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Once the location dialog is accepted, the service has been started for widget 42, and
        // only after that does the G0 notification prompt appear.
        Intent started = shadowOf(app).getAllStartedServices().get(shadowOf(app).getAllStartedServices().size() - 1);
        assertEquals(42, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(app.getString(R.string.G0), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void onceSetUpTheEntriesOpenTheirTargets() {
        // setUpDone grants permissions and writes the flags before the activity is built, so the
        // screen opens in its set-up form.
        setUpDone();
        // Opened through the CONFIG action, the list no longer contains set_ok_button.
        WifiConnectPref activity = open(new Intent("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG").setClass(app, WifiConnectPref.class));
        PreferenceScreen screen = screen(activity);
        assertNull(screen.findPreference("set_ok_button"));

        screen.findPreference("wifi_setting").performClick();
        // Wi-Fi settings are started for a result with request code 1001.
        ShadowActivity.IntentForResult wifi = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.intent.getAction());
        assertEquals(1001, wifi.requestCode);
        screen.findPreference("generic_notification_setting").performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        screen.findPreference("wifi_notification_setting").performClick();
        // The Wi-Fi notification entry opens channel settings for CustomizeBase's Wi-Fi channel
        // id.
        assertEquals(CustomizeBase.getWifiChannelId(),
                shadowOf(activity).getNextStartedActivity().getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // Robolectric's package manager resolves no activity for the policy link by default, so
        // the screen shows the tmsg_err_no_url_activity toast instead.
        screen.findPreference("ap_privacy_policy").performClick();
        assertEquals(app.getString(R.string.tmsg_err_no_url_activity), ShadowToast.getTextOfLatestToast());
        // The location-permission entry reopens the notice, which with every permission held is
        // resource a alone.
        screen.findPreference("ap_location_permission").performClick();
        assertEquals(app.getString(R.string.a, app.getString(R.string.appName)),
                message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void onceSetUpTheLauncherOnlyStartsTheServiceAndFinishes() {
        setUpDone();
        // After set-up, a launcher start shows nothing. It starts WifiConnectService without a
        // widget id, sets RESULT_OK and finishes.
        WifiConnectPref activity = open(new Intent(Intent.ACTION_MAIN).setClass(app, WifiConnectPref.class));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WifiConnectService.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));
    }

    @Test
    public void setButtonTapReachesItsClickListenerWithoutABindListener() {
        // Built directly rather than through the screen; only a click listener is set, with no
        // bind listener.
        PreferenceSetButton preference = new PreferenceSetButton(app);
        boolean[] tapped = {false};
        preference.setClickListener(() -> tapped[0] = true);
        // Inflating layout f and binding it through a test view holder is what wires a tap on view
        // n to the listener.
        View row = LayoutInflater.from(app).inflate(R.layout.f, null);
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));
        row.findViewById(R.id.n).performClick();
        assertTrue(tapped[0]);
    }

    private void setUpDone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // Grants all four permissions and sets both flags. commit writes synchronously, so the
        // values are in place before the activity is built.
        WifiConnectApp.getDefaultPrefs().edit().putBoolean("Inited", true)
                .putBoolean("key_view_location_permission_alert", true).commit();
    }
}
