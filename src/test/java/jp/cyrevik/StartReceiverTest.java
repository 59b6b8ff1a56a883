/*
 * Checks that a jp.cyrevik.WIFI_CONNECT broadcast aimed at StartReceiver starts WiFiLogService
 * while Wi-Fi is enabled, with or without extras, and starts nothing while it is disabled. One
 * test also runs the service and reads the comma-separated record it stores. Each test first
 * resets the library's static database helper and grants location permissions. It then sends the
 * broadcast, drains the main looper so the receiver runs, and inspects the service start
 * Robolectric recorded. WiFiLogChainTest reuses resetLibraryState and readStoredLogs.
 */
package jp.cyrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartReceiverTest {

    private Application app;

    /** The library keeps its database helper in a static field; each test gets its own store. */
    static void resetLibraryState() throws Exception {
        // Setting the static helper to null drops whatever an earlier test's application left
        // there; setAccessible lets the reflective write go through whatever the field's access
        // modifier is.
        java.lang.reflect.Field helper = WiFiLogDBManager.class.getDeclaredField("mWiFiLogIDSQLiteHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetLibraryState();
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front, so permission checks made while the
        // event is handled succeed in every test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static Intent connectEvent(String ssid) {
        // The explicit class name delivers the broadcast straight to StartReceiver. The extras
        // describe one successful connection: every result is "0", and the times and RSSI values
        // are passed as strings, not numbers.
        Intent intent = new Intent("jp.cyrevik.WIFI_CONNECT");
        intent.setClassName("jp.co.galsalia.WifiConnect", StartReceiver.class.getName());
        intent.putExtra("mobile_identifier", "android-id_user1");
        intent.putExtra("wifi_connect_ssid", ssid);
        intent.putExtra("wifi_connect_bssid", "00:11:22:33:44:55");
        intent.putExtra("l2_connect_result", "0");
        intent.putExtra("l2_connect_time", "1.2");
        intent.putExtra("l2_connect_rssi", "-60");
        intent.putExtra("dhcp_result", "0");
        intent.putExtra("dhcp_time", "0.8");
        intent.putExtra("dhcp_rssi", "-61");
        intent.putExtra("l3_connect_result", "0");
        intent.putExtra("l3_connect_reason", "0");
        intent.putExtra("l3_connect_time", "2.5");
        intent.putExtra("l3_connect_rssi", "-62");
        intent.putExtra("wifi_connect_time", "4.5");
        return intent;
    }

    /** Reads every stored record back through the library's own store; null until the read ends. */
    static String readStoredLogs(Context context) throws InterruptedException {
        // One-element arrays serve as holders the lambda can write to, since captured locals must
        // be effectively final.
        final String[] logs = new String[1];
        final boolean[] done = new boolean[1];
        WiFiLogIOManager.getWiFiLogIOManager().read(context, (result, info) -> {
            logs[0] = info == null ? null : info.getLog();
            done[0] = true;
        }, null, "wifilogtable");
        // The read completes through a callback, so this polls up to 200 times at 20 ms (about 4
        // seconds), idling the main looper each round so callbacks posted there run. The assertion
        // then fails the test instead of returning a stale null.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("read finished", done[0]);
        return logs[0];
    }

    @Test
    public void connectEventWithWifiOnIsRecordedByWiFiLogService() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);

        app.sendBroadcast(connectEvent("OtherCafe"));
        // Idling the main looper runs the receiver's onReceive, which otherwise stays queued.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records startService calls without running the service, so the test takes
        // the recorded intent and drives WiFiLogService itself with create and startCommand (flags
        // 0, start id 1).
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(WiFiLogService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(WiFiLogService.class, started).create().startCommand(0, 1);

        String logs = null;
        // The record is written asynchronously, so reads are retried up to 100 times with 50 ms
        // pauses until one returns non-empty text.
        for (int i = 0; i < 100 && (logs == null || logs.isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            logs = readStoredLogs(app);
        }
        assertNotNull(logs);
        // The limit -1 keeps trailing empty fields, so blank columns at the end count: "a,b,"
        // gives three fields, not two. Column 5 carries the mobile_identifier extra and column 15
        // the SSID.
        String[] columns = logs.trim().split(",", -1);
        assertEquals(115, columns.length);
        assertEquals("android-id_user1", columns[5]);
        assertEquals("0", columns[6]);
        assertEquals("OtherCafe", columns[15]);
    }

    @Test
    public void connectEventWithoutExtrasStillReachesTheService() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);

        // An intent with no extras at all must still start the service.
        app.sendBroadcast(new Intent("jp.cyrevik.WIFI_CONNECT").setClassName("jp.co.galsalia.WifiConnect", StartReceiver.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WiFiLogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void connectEventWithWifiOffStartsNothing() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        app.sendBroadcast(connectEvent("OtherCafe"));
        shadowOf(Looper.getMainLooper()).idle();

        // With Wi-Fi disabled no service start is recorded, so the queue returns null.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
