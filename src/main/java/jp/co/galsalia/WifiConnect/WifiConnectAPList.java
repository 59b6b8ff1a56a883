/*
 * Browses the shared access-point data in three levels: prefecture names at level 0, the city rows
 * of one prefecture at level 1, and the access points of one city at level 2. Each level is a new
 * instance of this activity, started with a higher "level" extra. A tap at level 2 or in the
 * search results opens WifiConnectAPSummary with the item id, and the summary can open the map.
 * The static savedPref and savedCity hold the scope of the top level so that WifiConnectAPSearch
 * limits its search to it. Each instance copies them in onCreate and writes that copy back in
 * onDestroy.
 */
package jp.co.galsalia.WifiConnect;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class WifiConnectAPList extends ListActivity{

    /**
     * -1 and null mean no scope, which is what level 0 sets.
     */
    private static int savedPref = -1;
    private static String savedCity;
    private int level = 0;
    /**
     * The scope that was active when this instance was created.
     */
    private int prefBackup = -1;
    private String cityBackup = null;

    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        this.level = getIntent().getIntExtra("level", 0);
        this.cityBackup = savedCity;
        this.prefBackup = savedPref;
        // Without loaded data, no adapter is set.
        if (WifiConnectAP.getApData() == null) {
            DebugLog.error(this, "onCreate(),getApData==null");
        } else if (this.level == 0) {
            setContentView(R.layout.i);
            // The row position becomes the "pref" extra in onListItemClick.
            setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, WifiConnectAP.getApData().getPrefNames()));
            setTitle(R.string.F0);
            savedCity = null;
            savedPref = -1;
        } else if (this.level == 1) {
            int pref = getIntent().getIntExtra("pref", 0);
            setContentView(R.layout.b);
            // Mode 1 shows each item's city; findItems gets the prefecture with a null city and a
            // null word.
            setListAdapter(new APListAdapter(this, WifiConnectAP.getApData(), this.level, pref, null));
            setTitle(APData.getPrefName(pref));
            savedCity = null;
            savedPref = pref;
        } else if (this.level == 2) {
            int pref = getIntent().getIntExtra("pref", 0);
            String city = getIntent().getStringExtra("city");
            setContentView(R.layout.b);
            setListAdapter(new APListAdapter(this, WifiConnectAP.getApData(), this.level, pref, city));
            savedCity = city;
            savedPref = pref;
            String title = APData.getPrefName(pref);
            // A prefecture without a name gives only the city as the title, e.g. name "" and city
            // "X" give "X"; otherwise the title reads "name - X".
            if (title == null || title.length() == 0) {
                setTitle(city);
            } else {
                setTitle(title + " - " + city);
            }
        }
    }

    /**
     * Puts back the scope that was active before this level opened, so a search from the screen
     * below uses its own prefecture and city again.
     */
    public void onDestroy() {
        super.onDestroy();
        savedCity = this.cityBackup;
        savedPref = this.prefBackup;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the only one that onOptionsItemSelected handles itself.
        menu.add(0, 2, 0, R.string.f).setIcon(android.R.drawable.ic_search_category_default);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 2) {
            return super.onOptionsItemSelected(item);
        }
        onSearchRequested();
        return true;
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (this.level == 0) {
            // The next level is another instance of this class, which keeps the current level
            // below it on the back stack.
            Intent intent = new Intent(this, getClass());
            intent.putExtra("pref", position);
            intent.putExtra("level", 1);
            intent.putExtra("search", "");
            startActivity(intent);
        } else if (this.level == 1) {
            // The city is taken from the row text, so a row labelled with the placeholder for an
            // empty city passes that placeholder as the city.
            TextView textView = (TextView) v;
            Intent intent = new Intent(this, getClass());
            intent.putExtra("pref", getIntent().getIntExtra("pref", 0));
            intent.putExtra("level", 2);
            intent.putExtra("search", "");
            intent.putExtra("city", textView.getText());
            startActivity(intent);
        } else if (this.level == 2) {
            Intent intent = new Intent(this, WifiConnectAPSummary.class);
            intent.putExtra("level", 3);
            // id is the AP id from APListAdapter.getItemId, narrowed to int.
            intent.putExtra("itemID", (int) id);
            startActivity(intent);
        }
    }

    static String getSavedCity() {
        return savedCity;
    }

    static int getSavedPref() {
        return savedPref;
    }

    /**
     * Keeps only the ids matched once in the constructor and fetches each AP from
     * WifiConnectAP.getApData when a row is drawn or requested.
     */
    private static class APListAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<Integer> itemIds;
        private final int mode;

        public APListAdapter(Context context, APData apData, int mode, int pref, String city) {
            this(context, apData, null, mode, pref, city);
        }

        public APListAdapter(Context context, APData apData, String word, int mode, int pref, String city) {
            this.context = context;
            this.mode = mode;
            this.itemIds = apData.findItems(pref, city, word);
        }

        public int getCount() {
            return this.itemIds.size();
        }

        public APData.AP getItem(int position) {
            return WifiConnectAP.getApData().getAP(this.itemIds.get(position));
        }

        public long getItemId(int position) {
            return this.itemIds.get(position);
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            APData.AP ap = WifiConnectAP.getApData().getAP(this.itemIds.get(position));
            TextView textView = (TextView) view;
            // A recycled row is reused; only a missing one is inflated.
            if (textView == null) {
                textView = (TextView) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            }
            // Mode 1 is the city level; any other mode shows the access-point name.
            if (this.mode == 1) {
                String city = ap.city;
                if (city == null || city.length() == 0) {
                    city = "その他";
                }
                textView.setText(city);
            } else {
                textView.setText(ap.aname);
            }
            return textView;
        }
    }

    public static class WifiConnectAPSearch extends ListActivity {
        /**
         * Returning true without starting a search makes the search request do nothing on the
         * results screen.
         */
        public boolean onSearchRequested() {
            return true;
        }

        public void onCreate(Bundle savedBundle) {
            super.onCreate(savedBundle);
            Intent intent = getIntent();
            // With any other action no content or adapter is set.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                showSearchResults(intent.getStringExtra(SearchManager.QUERY), getSavedPref(), getSavedCity());
            }
        }

        public void onDestroy() {
            super.onDestroy();
        }

        protected void onListItemClick(ListView l, View v, int position, long id) {
            Intent intent = new Intent(this, WifiConnectAPSummary.class);
            intent.putExtra("level", 3);
            intent.putExtra("itemID", (int) id);
            startActivity(intent);
        }

        private void showSearchResults(String word, int pref, String city) {
            setContentView(R.layout.b);
            APListAdapter adapter = new APListAdapter(this, WifiConnectAP.getApData(), word, 2, pref, city);
            setListAdapter(adapter);
            // The title shows the query and the hit count, e.g. "cafe (12)".
            setTitle(word + " " + "(" + adapter.getCount() + ")");
        }
    }

    public static class WifiConnectAPSummary extends AppCompatActivity {
        public void onCreate(Bundle savedBundle) {
            super.onCreate(savedBundle);
            setContentView(R.layout.a);
            // Falls back to id 0 when the extra is missing.
            final int itemId = getIntent().getIntExtra("itemID", 0);
            APData.AP ap = WifiConnectAP.getApData().getAP(itemId);
            TextView textAname = findViewById(R.id.i);
            TextView textAdr = findViewById(R.id.j);
            String aname = ap.aname != null ? ap.aname : "";
            String uloc = ap.uloc;
            if (uloc != null && uloc.length() > 0) {
                aname = aname + "\n" + ap.uloc;
            }
            // Both "<br>" and a literal backslash followed by N become line breaks; the regex
            // "\\\\N" matches one backslash and then N.
            textAname.setText(aname.replaceAll("<br>", "\n").replaceAll("\\\\N", "\n").trim());
            String address = "";
            // Each part is added only if it is non-empty and not the placeholder, joined by single
            // spaces, e.g. pref "A", city "" and adr "B" give "A B".
            if (!(ap.pref == null || ap.pref.length() <= 0 || ap.pref.equals("その他"))) {
                address = address + ap.pref;
            }
            if (!(ap.city == null || ap.city.length() <= 0 || ap.city.equals("その他"))) {
                if (address.length() > 0) {
                    address = address + " ";
                }
                address = address + ap.city;
            }
            if (!(ap.adr == null || ap.adr.length() <= 0 || ap.adr.equals("その他"))) {
                if (address.length() > 0) {
                    address = address + " ";
                }
                address = address + ap.adr;
            }
            textAdr.setText(address.replaceAll("<br>", "\n").replaceAll("\\\\N", "\n").trim());
            findViewById(R.id.m).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(WifiConnectAPSummary.this, NewMapActivity.class);
                    // The map receives the same item id as "locate_index".
                    intent.putExtra("locate_index", itemId);
                    startActivity(intent);
                }
            });
        }

        public void onDestroy() {
            super.onDestroy();
        }
    }
}
