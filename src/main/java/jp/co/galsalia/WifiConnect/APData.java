package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The access point list. It is read from aplist.dat, the list WifiConnectAP downloads, or, while
 * none has been downloaded, from the list shipped as raw resource aplist. The file is UTF-8 text:
 * the first line is the version, then one access point per line with nine tab-separated fields:
 * name, place, prefecture, city, address, kbn, ext, latitude, longitude (degrees; both empty when
 * the access point has no location). An access point's id is its position in the list, and a
 * prefecture's index its position in getPrefNames, which follows the order of first appearance.
 */
public class APData {

    public static class AP {
        public String aname;
        public String uloc;
        public String pref;
        public String city;
        public String adr;
        public int kbn;
        public int ext;
        public GeoPoint location;
    }

    /**
     * Prefecture names of the last list loaded; static because getPrefName is.
     */
    private static String[] prefNames = new String[0];

    private final Context context;
    private ArrayList<AP> aps = new ArrayList<AP>();
    private String version = null;
    private boolean loaded = false;

    public APData(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Loads the list. False when it cannot be read, a line does not have the nine fields, or its
     * version is older than the given one (plain string comparison, as WifiConnectAP compares).
     */
    public boolean load(String minVersion) {
        close();
        File file = context.getFileStreamPath("aplist.dat");
        ArrayList<AP> list = new ArrayList<AP>();
        ArrayList<String> prefs = new ArrayList<String>();
        String listVersion;
        try {
            InputStream in = file.exists() ? new FileInputStream(file) : context.getResources().openRawResource(R.raw.aplist);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8192);
            try {
                listVersion = reader.readLine();
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    String[] fields = line.split("\t", -1);
                    if (fields.length != 9) {
                        DebugLog.error(this, "load(),bad line=" + line);
                        return false;
                    }
                    AP ap = new AP();
                    ap.aname = fields[0];
                    ap.uloc = fields[1];
                    ap.pref = fields[2];
                    ap.city = fields[3];
                    ap.adr = fields[4];
                    ap.kbn = Integer.parseInt(fields[5].trim());
                    ap.ext = Integer.parseInt(fields[6].trim());
                    if (fields[7].trim().length() > 0 && fields[8].trim().length() > 0) {
                        ap.location = new GeoPoint((int) Math.round(Double.parseDouble(fields[7]) * 1E6),
                                (int) Math.round(Double.parseDouble(fields[8]) * 1E6));
                    }
                    if (!prefs.contains(ap.pref)) {
                        prefs.add(ap.pref);
                    }
                    list.add(ap);
                }
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            DebugLog.error(this, "load()," + e);
            return false;
        }
        if (listVersion == null || listVersion.trim().length() == 0 || listVersion.trim().compareTo(minVersion) < 0) {
            DebugLog.error(this, "load(),version=" + listVersion + ",expected=" + minVersion);
            return false;
        }
        aps = list;
        version = listVersion.trim();
        prefNames = prefs.toArray(new String[0]);
        loaded = true;
        return true;
    }

    public void close() {
        aps = new ArrayList<AP>();
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getVersion() {
        return version;
    }

    public String[] getPrefNames() {
        return prefNames;
    }

    /**
     * Null for an index without a prefecture.
     */
    public static String getPrefName(int pref) {
        String[] names = prefNames;
        return (pref >= 0 && pref < names.length) ? names[pref] : null;
    }

    public AP getAP(int id) {
        return (id >= 0 && id < aps.size()) ? aps.get(id) : null;
    }

    /**
     * Ids of the access points of prefecture pref (-1: every prefecture) and city (null: every
     * city) whose name, place, city or address contains word (null: no word). With neither city
     * nor word, the id of the first access point of each city, for the city list.
     */
    public ArrayList<Integer> findItems(int pref, String city, String word) {
        ArrayList<Integer> items = new ArrayList<Integer>();
        String prefName = getPrefName(pref);
        if (pref >= 0 && prefName == null) {
            return items;
        }
        ArrayList<String> cities = new ArrayList<String>();
        for (int id = 0; id < aps.size(); id++) {
            AP ap = aps.get(id);
            if (prefName != null && !prefName.equals(ap.pref)) {
                continue;
            }
            if (city != null && !city.equals(ap.city)) {
                continue;
            }
            if (word != null && !(ap.aname.contains(word) || ap.uloc.contains(word)
                    || ap.city.contains(word) || ap.adr.contains(word))) {
                continue;
            }
            if (city == null && word == null) {
                if (cities.contains(ap.city)) {
                    continue;
                }
                cities.add(ap.city);
            }
            items.add(id);
        }
        return items;
    }

    /**
     * Ids of the access points within radius metres of center, nearest first; null while no
     * list is loaded.
     */
    public ArrayList<Integer> getNearAPs(LatLng center, int radius) {
        if (!loaded) {
            return null;
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        final float[] distances = new float[aps.size()];
        float[] result = new float[1];
        for (int id = 0; id < aps.size(); id++) {
            GeoPoint location = aps.get(id).location;
            if (location == null) {
                continue;
            }
            Location.distanceBetween(center.latitude, center.longitude,
                    location.getLatitude(), location.getLongitude(), result);
            if (result[0] <= radius) {
                distances[id] = result[0];
                ids.add(id);
            }
        }
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(distances[a], distances[b]);
            }
        });
        return ids;
    }
}
