package jp.co.galsalia.WifiConnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared by the tests: one process runs every test, each with a new Application. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The app keeps the first Application's preferences and WifiManager in static fields for the
     * life of the process; each test starts with its own.
     */
    static void resetProcessState() throws Exception {
        setStatic(WifiConnectApp.class, "sharedPrefs", null);
        setStatic(CompatibleWifiManager.class, "contextRef", null);
        for (String count : new String[] {"startedCount", "stoppedCount", "resumedCount", "pausedCount"}) {
            setStatic(WifiConnectApp.class, count, 0);
        }
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Opens the AP data menu as the first screen that loads the hotspot list (the shared APData is
     * static, so the one of an earlier test is dropped first) and waits until the list is loaded.
     */
    static WifiConnectAP openApMenu() throws Exception {
        setStatic(WifiConnectAP.class, "apData", null);
        WifiConnectAP activity = Robolectric.buildActivity(WifiConnectAP.class).setup().get();
        // loaded behind its progress dialog, which the task dismisses when done
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(WifiConnectAP.getApData().isLoaded());
        return activity;
    }

    /** Wi-Fi on and connected to the given SSID (BSSID 00:11:22:33:44:55). */
    public static void connectWifi(Context context, String ssid) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-55);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(new ArrayList<>());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), network);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /** Waits for background work without running the main looper, so its results stay queued. */
    static void waitInBackground(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
        Thread.sleep(200);
    }

    /** Runs the main looper while background work (HTTP, AsyncTask) goes on, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
