/*
 * Walks the AP list screens reached from the AP data menu: prefectures, then cities, then APs,
 * then an AP's summary, plus search and the map's route to the Play services gate. Each test first
 * opens the menu through TestSupport.openApMenu, which loads the shipped list. Every step then
 * takes the intent that a tap started, checks which class it targets, and builds that activity
 * from it, so each screen gets exactly the extras the previous one sent.
 */
package jp.co.galsalia.WifiConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectAPListTest {

    private Application app;
    private WifiConnectAP menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        menu = TestSupport.openApMenu();
    }

    /** Taps an entry of the AP data menu; returns the intent it starts. */
    private Intent tapMenuEntry(String key) {
        // The menu's preference fragment sits in android.R.id.content; clicking an entry records
        // the activity it starts on the shadow.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) menu.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference(key).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // Checks the intent's target class before building, so a tap that opens the wrong screen
        // fails here and not later.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Taps a row; returns the intent it starts. */
    private static Intent tapRow(ListActivity list, int position) {
        // Performs the item click on the list view, then returns the intent the click started, or
        // null if it started none.
        shadowOf(list.getListView()).performItemClick(position);
        return shadowOf(list).getNextStartedActivity();
    }

    private static List<String> rows(ListActivity list) {
        ListAdapter adapter = list.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row's view is read as a TextView, so every row is expected to be a single text
            // view.
            rows.add(((TextView) adapter.getView(i, null, list.getListView())).getText().toString());
        }
        return rows;
    }

    private WifiConnectAPList openList() {
        return start(WifiConnectAPList.class, tapMenuEntry("ap_list"));
    }

    /** The search the system starts from a list screen: its default searchable with the word. */
    private WifiConnectAPList.WifiConnectAPSearch search(ListActivity list, String word) throws Exception {
        // Clicks options-menu item id 2 on the list screen first, then builds the ACTION_SEARCH
        // intent itself.
        shadowOf(list).clickMenuItem(2);
        // The activity's default_searchable meta-data is appended to the package name to name the
        // search activity, so the value is expected to start with ".".
        String searchable = app.getPackageManager().getActivityInfo(list.getComponentName(), PackageManager.GET_META_DATA)
                .metaData.getString("android.app.default_searchable");
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word)
                .setComponent(new ComponentName(app.getPackageName(), app.getPackageName() + searchable));
        return start(WifiConnectAPList.WifiConnectAPSearch.class, intent);
    }

    @Test
    public void listOpensWithThePrefecturesOfTheShippedList() {
        WifiConnectAPList list = openList();

        assertEquals(Arrays.asList("東京都", "大阪府", "北海道"), rows(list));
        assertEquals(app.getString(R.string.F0), list.getTitle().toString());
    }

    @Test
    public void choosingAPrefectureThenACityListsItsAPs() {
        WifiConnectAPList prefectures = openList();

        WifiConnectAPList cities = start(WifiConnectAPList.class, tapRow(prefectures, 0));
        // Row 0 is Tokyo, and its cities come in list order.
        assertEquals(Arrays.asList("千代田区", "中央区", "新宿区"), rows(cities));
        assertEquals("東京都", cities.getTitle().toString());

        WifiConnectAPList aps = start(WifiConnectAPList.class, tapRow(cities, 0));
        assertEquals(Arrays.asList("サンプルカフェ 丸の内店", "みどり見本図書館"), rows(aps));
        // The AP list's title joins the prefecture and the city with " - ".
        assertEquals("東京都 - 千代田区", aps.getTitle().toString());
    }

    @Test
    public void searchWordFindsItsAP() throws Exception {
        WifiConnectAPList.WifiConnectAPSearch results = search(openList(), "図書館");

        assertEquals(Arrays.asList("みどり見本図書館"), rows(results));
        // The search title is the word followed by the number of hits in brackets.
        assertEquals("図書館 (1)", results.getTitle().toString());
    }

    @Test
    public void searchKeepsToThePrefectureAndCityOnScreen() throws Exception {
        WifiConnectAPList prefectures = openList();
        // Searching from the prefecture list covers every prefecture; from a prefecture or a city,
        // only that one is searched.
        assertEquals(Arrays.asList("サンプルカフェ 丸の内店", "サンプル駅 なんば口", "ほっかいサンプル温泉"),
                rows(search(prefectures, "サンプル")));

        WifiConnectAPList osaka = start(WifiConnectAPList.class, tapRow(prefectures, 1));
        assertEquals(Arrays.asList("サンプル駅 なんば口"), rows(search(osaka, "サンプル")));

        WifiConnectAPList sapporo = start(WifiConnectAPList.class, tapRow(start(WifiConnectAPList.class, tapRow(prefectures, 2)), 0));
        assertEquals("北海道 - 札幌市中央区", sapporo.getTitle().toString());
        assertEquals(Arrays.asList("港の見本カフェ", "見本バス 空港線"), rows(search(sapporo, "見本")));
    }

    @Test
    public void summaryShowsTheAPsNameAndAddress() {
        WifiConnectAPList aps = start(WifiConnectAPList.class, tapRow(start(WifiConnectAPList.class, tapRow(openList(), 0)), 0));

        WifiConnectAPList.WifiConnectAPSummary summary = start(WifiConnectAPList.WifiConnectAPSummary.class, tapRow(aps, 1));
        // R.id.i shows the name with the floor on the next line, and R.id.j shows prefecture, city
        // and address joined by spaces.
        assertEquals("みどり見本図書館\n閲覧室", ((TextView) summary.findViewById(R.id.i)).getText().toString());
        assertEquals("東京都 千代田区 神田試作町4-5", ((TextView) summary.findViewById(R.id.j)).getText().toString());
    }

    @Test
    public void mapWithoutPlayServicesGoesToTheGate() throws Exception {
        WifiConnectAPList.WifiConnectAPSummary summary = start(WifiConnectAPList.WifiConnectAPSummary.class,
                tapRow(search(openList(), "丸の内"), 0));
        summary.findViewById(R.id.m).performClick();
        Intent map = shadowOf(summary).getNextStartedActivity();
        // The search result's AP is index 0 in the list, and that index is what the map is told to
        // locate.
        assertEquals(0, map.getIntExtra("locate_index", -1));

        NewMapActivity mapActivity = start(NewMapActivity.class, map);
        // The map activity finishes right away and starts the gate, because Play services are not
        // available under Robolectric.
        assertTrue(mapActivity.isFinishing());
        GooglePlayServicesUpdate gate = start(GooglePlayServicesUpdate.class, shadowOf(mapActivity).getNextStartedActivity());

        // the services error dialog; cancelling it closes the gate without opening the map
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The error dialog belongs to the gate, so cancelling it can close the gate.
        assertEquals(gate, dialog.getOwnerActivity());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
    }
}
