package jp.co.galsalia.WifiConnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stub.ApListStandIn;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WifiConnectAPTest {

    private static final String SHIPPED = "20230822000001";
    private static final String LIST_URL = "https://service.hotspot.example/net/area/aplist-new.txt";

    private Application app;
    private ApListStandIn server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // A test may never call serve, so there may be no server to close; the proxy properties
        // are always cleared.
        if (server != null) {
            server.server.close();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("https.proxyHost");
    }

    /** (Re)starts the stand-in AP-list server with these files and points the proxy at it. */
    private void serve(String versionFile, String listFile) throws Exception {
        if (server != null) {
            server.server.close();
        }
        server = new ApListStandIn(versionFile.getBytes(StandardCharsets.UTF_8), listFile.getBytes(StandardCharsets.UTF_8));
        server.server.useAsProxy();
    }

    /** Taps the update entry of the menu. */
    private void tapUpdate(WifiConnectAP menu) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) menu.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference("ap_update").performClick();
    }

    /** Taps the update entry and returns the toast the update ends with. */
    private String update(WifiConnectAP menu) throws Exception {
        // Remembers the toast count so the wait ends only when this update adds a new toast.
        int shown = ShadowToast.shownToastCount();
        tapUpdate(menu);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private String listFile() throws Exception {
        return new String(Files.readAllBytes(app.getFileStreamPath("aplist.dat").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void newerVersionOnTheServerReplacesTheList() throws Exception {
        String list = "20240401000001\n"
                + "見本ステーション 那覇\t2階\t沖縄県\t那覇市\t例示町1-1\t10\t0\t26.212400\t127.679200\n";
        // The version file's newer version points at LIST_URL, so the update downloads the list.
        serve("20240401000001\t" + LIST_URL + "\n", list);
        WifiConnectAP menu = TestSupport.openApMenu();

        // R.string.l is the success toast; the saved file must equal the served bytes, and the
        // temporary and backup files must be gone.
        assertEquals(app.getString(R.string.l), update(menu));
        assertEquals(1, server.downloads.get());
        assertEquals("20240401000001", WifiConnectAP.getApData().getVersion());
        assertArrayEquals(new String[] {"沖縄県"}, WifiConnectAP.getApData().getPrefNames());
        assertEquals(list, listFile());
        assertFalse(app.getFileStreamPath("temp.dat").exists());
        assertFalse(app.getFileStreamPath("aplist.old").exists());
    }

    @Test
    public void sameVersionOnTheServerIsTheLatest() throws Exception {
        serve(SHIPPED + "\t" + LIST_URL + "\n", "");
        WifiConnectAP menu = TestSupport.openApMenu();

        // The server's version equals the shipped one, so the toast is R.string.g and nothing is
        // downloaded.
        assertEquals(app.getString(R.string.g), update(menu));
        assertEquals(0, server.downloads.get());
        assertEquals(SHIPPED, WifiConnectAP.getApData().getVersion());
    }

    @Test
    public void cancellingTheUpdateOnlySaysCancelled() throws Exception {
        serve("20240401000001\t" + LIST_URL + "\n", "");
        WifiConnectAP menu = TestSupport.openApMenu();

        tapUpdate(menu);
        ShadowDialog.getLatestDialog().cancel();
        // the request goes on in the background; its end must not add a toast
        TestSupport.waitFor(() -> server.versionChecks.get() == 1);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ShadowToast.shownToastCount());
        // The single toast is R.string.h, and the shipped list stays loaded.
        assertEquals(app.getString(R.string.h), ShadowToast.getTextOfLatestToast());
        assertEquals(SHIPPED, WifiConnectAP.getApData().getVersion());
    }

    @Test
    public void recreatedDuringTheFirstLoadTheNewScreenKeepsItsList() throws Exception {
        // Clears the shared list and only creates the activity; waitInBackground does not run the
        // looper, so the load task's end stays queued.
        TestSupport.setStatic(WifiConnectAP.class, "apData", null);
        ActivityController<WifiConnectAP> first = Robolectric.buildActivity(WifiConnectAP.class).create();
        APData firstData = WifiConnectAP.getApData();
        TestSupport.waitInBackground(firstData::isLoaded);
        // destroyed before its load task's end reaches the main thread; the new screen loads again
        first.destroy();
        Robolectric.buildActivity(WifiConnectAP.class).create();
        APData secondData = WifiConnectAP.getApData();
        TestSupport.waitInBackground(secondData::isLoaded);
        // Running the looper now delivers both queued ends, and the second screen's list must
        // still be loaded after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(secondData.isLoaded());
    }

    @Test
    public void failedUpdatesKeepTheListInUse() throws Exception {
        WifiConnectAP menu = TestSupport.openApMenu();
        String[] shippedPrefs = WifiConnectAP.getApData().getPrefNames();

        // a version file without the list's url
        serve("20240401000001\n", "");
        // A version file with no tab and URL fails with R.string.i followed by "version file".
        assertEquals(app.getString(R.string.i) + "version file", update(menu));
        assertEquals(SHIPPED, WifiConnectAP.getApData().getVersion());

        // a list that does not load: the shipped list comes back
        serve("20240401000001\t" + LIST_URL + "\n", "20240401000001\nnot an access point\n");
        // A list line that does not parse gives R.string.m; the shipped list is loaded again and
        // aplist.dat is removed.
        assertEquals(app.getString(R.string.m), update(menu));
        assertEquals(SHIPPED, WifiConnectAP.getApData().getVersion());
        assertArrayEquals(shippedPrefs, WifiConnectAP.getApData().getPrefNames());
        assertFalse(app.getFileStreamPath("aplist.dat").exists());

        // a downloaded list, then a list older than its version file says: the downloaded one comes back
        String list = "20240401000001\n見本ステーション 那覇\t2階\t沖縄県\t那覇市\t例示町1-1\t10\t0\t26.212400\t127.679200\n";
        serve("20240401000001\t" + LIST_URL + "\n", list);
        assertEquals(app.getString(R.string.l), update(menu));
        serve("20240501000001\t" + LIST_URL + "\n", list);
        // The version file says 20240501000001 but the list is 20240401000001, so the update fails
        // and the earlier downloaded list stays, with no aplist.old left over.
        assertEquals(app.getString(R.string.m), update(menu));
        assertEquals("20240401000001", WifiConnectAP.getApData().getVersion());
        assertEquals(list, listFile());
        assertFalse(app.getFileStreamPath("aplist.old").exists());
    }
}
