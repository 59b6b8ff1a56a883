/*
 * Runs the whole chain under Robolectric. WifiConnectQcService is switched on and fed association,
 * DHCP and portal-login broadcasts; its event reaches StartReceiver, and the started
 * WiFiLogService stores, measures and uploads a record. The tests share state through static
 * fields: the library's database helper, the encrypted server data in WiFiLogEncData, and the
 * default HTTPS socket factory, which useLogServer replaces and tearDown restores. A test calls
 * useLogServer, if at all, before connectThroughQcService. It then polls with waitFor until the
 * service is idle and the store or LogServerStandIn shows the result.
 */
package jp.cyrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jp.co.galsalia.WifiConnect.TestSupport;
import jp.co.galsalia.wificonnectqclib.WifiConnectQcService;
import stub.LogServerStandIn;

/** From the QC service's Wi-Fi events to a stored, measured and uploaded log. */
@RunWith(RobolectricTestRunner.class)
public class WiFiLogChainTest {

    private Application app;
    private LogServerStandIn logServer;
    /**
     * The default HTTPS socket factory as found in setUp, put back in tearDown after useLogServer
     * has replaced it.
     */
    private SSLSocketFactory platformFactory;

    @Before
    public void setUp() throws Exception {
        StartReceiverTest.resetLibraryState();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Connects to a network named Wi2, the SSID later expected in column 15 of each record.
        TestSupport.connectWifi(app, "Wi2");
        // READ_PHONE_STATE is never asked for, so the phone-state calls are refused as on a phone
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        logServer = new LogServerStandIn("logger", "pa55", null);
        platformFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @After
    public void tearDown() throws Exception {
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(true);
        logServer.server.close();
        HttpsURLConnection.setDefaultSSLSocketFactory(platformFactory);
        // Nulling every encrypted server field after each test means a following test sees no
        // server data unless it calls useLogServer.
        for (String name : new String[] {"LOG_SEND_URL_DATA", "LOG_SEND_ID_DATA", "LOG_SEND_PASS_DATA",
                "DOWNLOAD_URL_DATA", "DOWNLOAD_AUTH_PASS_DATA", "DOWNLOAD_AUTH_DATA", "IV_DATA"}) {
            WiFiLogEncData.class.getDeclaredField(name).set(null, null);
        }
    }

    /**
     * Gives the library this machine's server data, encrypted as the maker's is, with the code's own
     * UtilEncryption and key, and makes the platform trust the stand-in.
     */
    private void useLogServer(String downloadUrl) throws Exception {
        // The key is the 16-byte MD5 digest of UtilModel.DEC_KEY's UTF-8 bytes, read by
        // reflection. The IV is 16 fixed ASCII bytes, stored in IV_DATA and used for every
        // encrypted field below.
        Field decKey = UtilModel.class.getDeclaredField("DEC_KEY");
        decKey.setAccessible(true);
        byte[] key = MessageDigest.getInstance("MD5").digest(((String) decKey.get(null)).getBytes(StandardCharsets.UTF_8));
        byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        KeyStore auth = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(logServer.server.keyStore())) {
            auth.load(in, "standin".toCharArray());
        }
        auth.setCertificateEntry("server", auth.getCertificate("standin"));
        ByteArrayOutputStream authBytes = new ByteArrayOutputStream();
        auth.store(authBytes, "standin".toCharArray());

        WiFiLogEncData.IV_DATA = iv;
        WiFiLogEncData.LOG_SEND_URL_DATA = UtilEncryption.encrypt(logServer.uploadUrl().getBytes(StandardCharsets.UTF_8), key, iv);
        WiFiLogEncData.LOG_SEND_ID_DATA = UtilEncryption.encrypt("logger".getBytes(StandardCharsets.UTF_8), key, iv);
        WiFiLogEncData.LOG_SEND_PASS_DATA = UtilEncryption.encrypt("pa55".getBytes(StandardCharsets.UTF_8), key, iv);
        WiFiLogEncData.DOWNLOAD_URL_DATA = UtilEncryption.encrypt(downloadUrl.getBytes(StandardCharsets.UTF_8), key, iv);
        WiFiLogEncData.DOWNLOAD_AUTH_PASS_DATA = UtilEncryption.encrypt("standin".getBytes(StandardCharsets.UTF_8), key, iv);
        WiFiLogEncData.DOWNLOAD_AUTH_DATA = UtilEncryption.encrypt(authBytes.toByteArray(), key, iv);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(logServer.server.trustStore())) {
            trusted.load(in, "standin".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext platform = SSLContext.getInstance("TLS");
        platform.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(platform.getSocketFactory());
    }

    private void send(Intent intent) {
        // Idling after each broadcast lets the receivers run before the next event is sent, which
        // keeps the events in order.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The QC service, switched on as WifiConnectService does it, sees an association, DHCP and a
     * portal login with the given result; its event goes to StartReceiver, which starts
     * WiFiLogService.
     */
    private void connectThroughQcService(int loginResult) {
        // The QC service is started and switched on for identifier user1 first, since the
        // broadcasts that follow are events for it to receive.
        Intent on = new Intent(app, WifiConnectQcService.class).setAction("jp.co.galsalia.wificonnectqclib.ACTION_SETTING")
                .putExtra("switch", "ON").putExtra("identifier", "user1");
        Robolectric.buildService(WifiConnectQcService.class, on).create().startCommand(0, 1);
        // The events follow a real connection's order: association, completion, a connected Wi-Fi
        // NetworkInfo, then portal login start and end. loginResult is passed as the end's result
        // extra.
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra("newState", (android.os.Parcelable) SupplicantState.ASSOCIATING));
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra("newState", (android.os.Parcelable) SupplicantState.COMPLETED));
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        send(new Intent("jp.co.galsalia.wificonnectqclib.ACTION_AUTH_START").setPackage(app.getPackageName())
                .putExtra("identifier", "user1"));
        send(new Intent("jp.co.galsalia.wificonnectqclib.ACTION_AUTH_END").setPackage(app.getPackageName())
                .putExtra("identifier", "user1").putExtra("result", loginResult));

        // Other services may have been started first, so recorded starts are drained until
        // WiFiLogService appears; assertNotNull fails the test if the queue runs out before then.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("WiFiLogService started", started);
        } while (!WiFiLogService.class.getName().equals(started.getComponent().getClassName()));
        assertEquals("jp.cyrevik.WIFI_CONNECT", started.getAction());
        // The mobile identifier must end with the QC identifier as its _user1 suffix.
        assertTrue(started.getStringExtra("mobile_identifier").endsWith("_user1"));
        Robolectric.buildService(WiFiLogService.class, started).create().startCommand(0, 1);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times with 50 ms pauses (about 20 seconds), idling the main looper each
        // round, then checks once more so a timeout fails the test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void failedLoginIsRecordedAsConnectLogAndKeptWithoutServerData() throws Exception {
        connectThroughQcService(1);

        // Requiring service state 0 as well as a stored record keeps the column checks from
        // running while the service is still busy.
        waitFor(() -> WiFiLogManager.getInstance().getServiceState() == 0 && !storedLogs().isEmpty());
        String[] columns = storedLogs().trim().split(",", -1);
        // A failed login gives "0" in column 6, where a successful one gives "2"; column 24 must
        // be "1".
        assertEquals("0", columns[6]);
        assertEquals("Wi2", columns[15]);
        assertEquals("1", columns[24]);
        // the send attempt found no server address: nothing left the store
        assertTrue(logServer.received.isEmpty());
    }

    /** Waits for the first upload and returns the columns of the record in its zip. */
    private String[] uploadedRecord() throws Exception {
        waitFor(() -> !logServer.received.isEmpty() && WiFiLogManager.getInstance().getServiceState() == 0);
        LogServerStandIn.Upload upload = logServer.received.get(0);
        // The upload path has the form /log/<name>.zip: /log/abc.zip gives abc, and the zip's
        // first entry must then be abc.csv.
        String name = upload.path.substring("/log/".length(), upload.path.length() - ".zip".length());
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.body))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals(name + ".csv", entry.getName());
            // Trimmed and split with limit -1, as in StartReceiverTest, so trailing empty columns
            // are kept.
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8).trim().split(",", -1);
        }
    }

    /** Below API 33 the QC service's receiver takes only senders with the app's own permission. */
    @Test
    public void belowApi33TheQcServiceStillTakesTheAppsOwnBroadcastsOnly() throws Exception {
        // SDK_INT is set to S_V2 (API 32) only while the QC service is started and fed events. The
        // finally block restores the real level even if the connection fails, so later tests see
        // it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            connectThroughQcService(1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
        // Each registered receiver whose filter has ACTION_AUTH_END must carry the app's
        // DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION as its broadcast permission.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("jp.co.galsalia.wificonnectqclib.ACTION_AUTH_END")) {
                assertEquals(app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", receiver.broadcastPermission);
            }
        }
    }

    @Test
    public void successfulLoginIsMeasuredAndTheLogIsUploaded() throws Exception {
        // Server data is installed before the connection, so the service already has an upload
        // address and a download URL when the event arrives.
        useLogServer(logServer.downloadUrl());
        connectThroughQcService(0);

        String[] columns = uploadedRecord();
        assertEquals("2", columns[6]);
        assertEquals("Wi2", columns[15]);
        // Column 11 must hold a positive number, the measured download throughput.
        assertTrue("download throughput measured", Double.parseDouble(columns[11]) > 0);
        // After the upload the test waits until the store reads back empty.
        waitFor(() -> storedLogs().isEmpty());
    }

    /** A download the server refuses (404) is still a measurement, with its status as the cause. */
    @Test
    public void refusedDownloadIsRecordedWithItsStatusAsCause() throws Exception {
        useLogServer(logServer.downloadUrl() + "/missing");
        connectThroughQcService(0);

        String[] columns = uploadedRecord();
        assertEquals("2", columns[6]);
        // Column 34 must be "14" for the refused download.
        assertEquals("14", columns[34]);
    }

    /**
     * Maps a null read to an empty string and wraps InterruptedException, because the
     * BooleanSupplier lambdas passed to waitFor cannot throw checked exceptions.
     */
    private String storedLogs() {
        try {
            String logs = StartReceiverTest.readStoredLogs(app);
            return logs == null ? "" : logs;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
