/*
 * Checks APData under Robolectric in two ways: which hotspots lie within a radius of a point,
 * nearest first, and when load prefers a downloaded aplist.dat in the app's files over the shipped
 * list. setUp clears the process-wide static state first, so each test starts with its own
 * Application and an empty files directory.
 */
package jp.co.galsalia.WifiConnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class APDataTest {

    private static final String SHIPPED = "20230822000001";
    private static final LatLng TOKYO_STATION = new LatLng(35.681283, 139.766092);

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the text as UTF-8 to aplist.dat, the downloaded-list file that load checks before
     * falling back to the shipped list.
     */
    private void writeList(String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(app.getFileStreamPath("aplist.dat"))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void nearAPsAreThoseWithinTheRadiusNearestFirst() {
        APData data = new APData(app);
        assertTrue(data.load(SHIPPED));

        // the Marunouchi cafe is about 60 m away, the Yaesu lounge 360 m, the Kanda library 1.5 km
        assertEquals(Arrays.asList(0), data.getNearAPs(TOKYO_STATION, 100));
        assertEquals(Arrays.asList(0, 1), data.getNearAPs(TOKYO_STATION, 1000));
        assertEquals(Arrays.asList(0, 1, 2), data.getNearAPs(TOKYO_STATION, 2000));
        // The point (0, 0) is far from every shipped entry, so even a 1000 m radius finds nothing.
        assertEquals(Collections.emptyList(), data.getNearAPs(new LatLng(0, 0), 1000));
        // the bus in Sapporo has no location and is never near
        assertEquals(Arrays.asList(7), data.getNearAPs(new LatLng(43.0686, 141.3508), 100000));
    }

    @Test
    public void loadTakesTheDownloadedListUnlessItIsOlderOrBroken() throws Exception {
        APData data = new APData(app);
        // Its first line is a version newer than SHIPPED, followed by one entry with nine
        // tab-separated fields ending in latitude and longitude, so load takes this file.
        writeList("20240401000001\r\n見本ステーション 那覇\t2階\t沖縄県\t那覇市\t例示町1-1\t10\t0\t26.212400\t127.679200\r\n");
        assertTrue(data.load(SHIPPED));
        assertEquals("20240401000001", data.getVersion());
        assertArrayEquals(new String[] {"沖縄県"}, data.getPrefNames());
        assertEquals("那覇市", data.getAP(0).city);

        // The file's version is older than the one asked for, so load refuses it and leaves
        // nothing loaded.
        assertFalse(data.load("20240501000001"));
        assertFalse(data.isLoaded());

        // This entry has only seven fields and no coordinates, so the file counts as broken and
        // load fails.
        writeList("20240401000001\n見本ステーション 那覇\t2階\t沖縄県\t那覇市\t例示町1-1\t10\t0\n");
        assertFalse(data.load(SHIPPED));

        // With the file gone, load falls back to the shipped list, with its three prefectures in
        // their listed order.
        assertTrue(app.getFileStreamPath("aplist.dat").delete());
        assertTrue(data.load(SHIPPED));
        assertEquals(SHIPPED, data.getVersion());
        assertArrayEquals(new String[] {"東京都", "大阪府", "北海道"}, data.getPrefNames());
    }
}
