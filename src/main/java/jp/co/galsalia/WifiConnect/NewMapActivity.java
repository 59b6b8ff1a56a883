/*
 * Shows a Google map of access points around the camera position, starting at the last known
 * location or at a fixed coordinate when none is known. Access point records come from
 * WifiConnectAP's APData; whenever the camera comes to rest, loadNearAPs asks for the ids near the
 * new center, drops markers whose ids are no longer returned and adds markers for new ones,
 * keeping them in a SparseArray keyed by id. LocationManager fixes reach the map's my-location
 * layer through this activity acting as its LocationSource. Lifecycle calls are forwarded to the
 * MapView, and a menu item opens a settings dialog.
 */
package jp.co.galsalia.WifiConnect;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class NewMapActivity
        extends AppCompatActivity
        implements LocationListener,
        LocationSource,
        GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener
{
    /**
     * Supplies the whole info window for a marker, inflating layout d on every call; since
     * getInfoWindow never returns null here, the map never falls back to getInfoContents.
     */
    private class MapInfoWindow implements GoogleMap.InfoWindowAdapter {

        private final LayoutInflater inflater;

        public MapInfoWindow(Context context)
        {
            // Fails fast with a clear message instead of failing inside LayoutInflater.from.
            if (context == null)
            {
                throw new IllegalArgumentException("The context must not be null.");
            }
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getInfoWindow(Marker marker)
        {
            final View view = inflater.inflate(R.layout.d, null, false);
            final TextView title = view.findViewById(R.id.l);
            final TextView snippet = view.findViewById(R.id.k);
            final String text = marker.getSnippet();
            // Markers made by createMarkerOptions always carry a non-null, trimmed snippet; when
            // it is empty both fields are blanked, so even the title is hidden.
            if (text.length() == 0)
            {
                title.setText("");
                snippet.setText("");
            }
            else
            {
                title.setText(marker.getTitle());
                snippet.setText(text);
            }
            return view;
        }

        @Override
        public View getInfoContents(Marker marker)
        {
            return null;
        }

    }

    private MapView mapView = null;
    private GoogleMap googleMap = null;
    private LocationManager locationManager = null;
    private LocationSource.OnLocationChangedListener locationListener = null;
    /**
     * AP id to center on, taken from the locate_index extra; -1 means none, so onMapReady centers
     * on the user's own location instead.
     */
    private int selectedIndex = -1;
    private boolean followLocation = false;
    /**
     * Center of the last marker search; an unforced refresh at exactly the same coordinates is
     * skipped. Starts at (0,0).
     */
    private LatLng lastSearchCenter = new LatLng(0, 0);
    /**
     * Marker icons; every createMarkerOptions call decodes all six drawables again and reassigns
     * these fields.
     */
    BitmapDescriptor iconPrimary, iconDefault, iconKbn50;
    BitmapDescriptor iconSecondary, iconExtra, iconKbn3;
    /**
     * Markers now on the map, keyed by AP id, so a refresh can tell which ids to add and which to
     * remove.
     */
    private SparseArray<Marker> markers = new SparseArray<Marker>();
    /**
     * Settings dialog while it is showing, else null; the dismiss listener clears it and onDestroy
     * dismisses whatever is left.
     */
    private Dialog dialog = null;

    /**
     * Builds one AP's marker: title from aname, snippet from uloc plus a newline, then pref, city
     * and adr joined by spaces, skipping nulls. For example uloc null, pref "Osaka", city null and
     * adr "1-2" give "Osaka 1-2". ap.location must be non-null.
     */
    private MarkerOptions createMarkerOptions(APData.AP ap)
    {
        iconPrimary = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.k));
        iconDefault = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.i));
        iconKbn50 = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.j));
        iconSecondary = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.l));
        iconExtra = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.m));
        iconKbn3 = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.n));
        final MarkerOptions options = new MarkerOptions();
        String title = ap.aname;
        String snippet = ap.uloc == null ? "" : ap.uloc + "\n";
        if (ap.pref != null)
        {
            snippet += ap.pref;
        }
        if (ap.city != null)
        {
            snippet += " " + ap.city;
        }
        if (ap.adr != null)
        {
            snippet += " " + ap.adr;
        }
        BitmapDescriptor icon;
        // kbn 3 and 50 get their own icons and 10 and 12 share iconPrimary; any other kbn is
        // decided by ext.
        int kbn = ap.kbn;
        if (kbn == 3)
        {
            icon = iconKbn3;
        }
        else if (kbn == 10)
        {
            icon = iconPrimary;
        }
        else if (kbn == 12)
        {
            icon = iconPrimary;
        }
        else if (kbn == 50)
        {
            icon = iconKbn50;
        }
        else
        {
            // ext >> 9 drops the low nine bits: ext 1024 gives 2, so iconSecondary; ext 2048 gives
            // 4, so iconDefault. A negative ext shifts to a negative value and also gets
            // iconDefault.
            int land = ap.ext >> 9;
            switch(land)
            {
                case 1:
                case 2:
                case 3:
                    icon = iconSecondary;
                    break;
                default:
                    icon = iconDefault;
                    break;
            }
        }
        // The regex matches a literal backslash followed by N, so "A\NB" becomes A and B on two
        // lines; trim then strips edge whitespace, such as the newline left after uloc when
        // nothing follows it.
        title = title.replaceAll("\\\\N", "\n").trim();
        snippet = snippet.replaceAll("\\\\N", "\n").trim();
        LatLng latLng = new LatLng(ap.location.getLatitude(), ap.location.getLongitude());
        options.position(latLng)
                .title(title)
                .snippet(snippet)
                .icon(icon);
        return options;
    }

    /**
     * Refreshes around the current camera target; the -1 selection passed on means no info window
     * is opened.
     */
    private int refreshMarkers(boolean force)
    {
        return refreshMarkersAt(force, null);
    }

    private int refreshMarkersAt(boolean force, LatLng search)
    {
        return loadNearAPs(force, search, -1);
    }

    /// 直近のサービスポイントを取得（地図表示用）
    // 引数：強制更新フラグ
    // 戻値：強制更新でなく、更新の必要が無ければ -1 を返す
    private int loadNearAPs(boolean force, LatLng search, int selected)
    {
        // Returns -1 without touching markers when AP data is missing or not loaded, when an
        // unforced search lands on the same center, or when getNearAPs fails; otherwise returns
        // the first id from getNearAPs, or -1 if it returned none.
        int highPriorityID = -1;
        int selectedID = -1;
        APData apData = WifiConnectAP.getApData();
        if (apData == null) return highPriorityID;
        if ( !WifiConnectAP.getApData().isLoaded())
        {
            return highPriorityID;
        }
        // Reads googleMap, so this needs onMapReady to have run; a null search falls back to the
        // camera target.
        CameraPosition camera = googleMap.getCameraPosition();
        LatLng point = camera.target;
        if (search == null)
        {
            search = new LatLng(point.latitude, point.longitude);
        }
        if (!force &&
                (search.latitude == lastSearchCenter.latitude)
                        && ( search.longitude == lastSearchCenter.longitude))
        {
            return highPriorityID;
        }
        lastSearchCenter = search;

        ArrayList<Integer> aps = WifiConnectAP.getApData().getNearAPs(search, 1000);
        if (aps == null)
        {
            DebugLog.error(this, "getNearAPs error");
            return highPriorityID;
        }
        // 範囲外のマーカーを削除
        int count = aps.size();
        // Walks the SparseArray backwards so removing the current entry does not shift entries
        // still to be visited; contains scans the list, so this pass costs markers times ids.
        for (int index = markers.size() - 1; index >= 0; --index)
        {
            int id = markers.keyAt(index);
            if (!aps.contains(id))
            {
                // The marker leaves the map before its entry is dropped, so no marker stays drawn
                // without being tracked.
                markers.get(id).remove();
                markers.remove(id);
            }
        }
        if (count > 0)
        {
            highPriorityID = aps.get(0);
        }

        for (int index = 0; index < count; ++index)
        {
            int id = aps.get(index);
            // Only ids without a marker get one, so repeated refreshes never stack duplicate
            // markers on the same AP.
            if (markers.indexOfKey(id) < 0)
            {
                // getAP must return an AP with a location for every id from getNearAPs, since
                // createMarkerOptions dereferences both.
                APData.AP ap = WifiConnectAP.getApData().getAP(id);
                MarkerOptions options = createMarkerOptions(ap);
                Marker marker = googleMap.addMarker(options);
                markers.put(id, marker);
            }
            if (selected == id)
            {
                selectedID = id;
            }
        }
        aps.clear();
        // Opens the requested AP's info window only if its id was among those just returned.
        if (selectedID >= 0)
        {
            Marker marker = markers.get(selectedID);
            if (marker != null)
            {
                marker.showInfoWindow();
            }
        }
        return highPriorityID;
    }

    /**
     * Either fine or coarse permission is enough; with neither, the activity finishes rather than
     * enabling the my-location layer.
     */
    private void enableMyLocation(GoogleMap map, boolean isEnable)
    {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
                ||
            (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED))
        {
            map.setMyLocationEnabled(isEnable);
        }
        else
        {
            finish();
        }
    }

    /**
     * Requests the map asynchronously if onMapReady has not delivered it yet, then subscribes this
     * activity to every enabled provider with a 5000 ms minimum interval and 10 m minimum
     * distance; onPause undoes this with removeUpdates.
     */
    private void registerLocationUpdates()
    {
        if (googleMap == null && mapView != null)
        {
            mapView.getMapAsync(this);
        }
        if (locationManager != null)
        {
            List<String> providers = locationManager.getProviders(true);
            int count = providers.size();
            for (int index = 0; index < count; ++index)
            {
                locationManager.requestLocationUpdates(providers.get(index), 5000, 10, this);
            }
        }
    }

    /**
     * Lets the anonymous dismiss listener clear the field, so onDestroy does not dismiss a dialog
     * that is already closed.
     */
    static void setDialog(NewMapActivity activity, Dialog dialog)
    {
        activity.dialog = dialog;
    }

    /**
     * Shows layout h in an untitled dialog that closes on an outside tap and is sized to 90% of
     * the screen width.
     */
    private void showSettingsDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout)inflater
                .inflate(R.layout.h, null );
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
            width = wm.getDefaultDisplay().getWidth();
        }
        else
        {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
        }
        // The cast truncates: 1080 px gives 972, and 1081 px gives 972.9 and so also 972.
        width = (int)(width * 0.90);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                setDialog(NewMapActivity.this, null);
            }
        });

        dialog.show();
    }

    /**
     * The map calls activate and deactivate for its my-location layer; onLocationChanged forwards
     * fixes only while a listener is held.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener)
    {
        this.locationListener = listener;
    }

    @Override
    public void deactivate()
    {
        this.locationListener = null;
    }

    /**
     * Each time the camera stops, markers are recomputed around the new center; force is true, so
     * the same-center check never skips this.
     */
    @Override
    public void onCameraIdle()
    {
        refreshMarkers(true);
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        // Redraws markers after a configuration change that reaches the activity.
        refreshMarkers(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        selectedIndex = -1;

        // The user is sent to GooglePlayServicesUpdate and this activity ends before any map
        // setup.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS)
        { // Google Play Services が使用できない場合
            startActivity(new Intent(this, GooglePlayServicesUpdate.class));
            finish();
            return;
        }
        try
        {
            MapsInitializer.initialize(this);
        }
        catch (Exception exception)
        {
            // An initialization failure is only logged; setup continues.
            exception.printStackTrace();
        }

        // キーボードを表示しない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // レイアウトの設定
        setContentView(R.layout.g);

        // マップ機能の初期化
        GoogleMapOptions options = new GoogleMapOptions();
        Location current = null;
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Without a LocationManager the permission check is skipped and the map opens at the fixed
        // fallback coordinate.
        if (locationManager != null)
        {
            // With neither permission granted, a toast is shown and the activity ends before any
            // map is built.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
                    &&
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED))
            {
                Toast.makeText(this, R.string.C0, Toast.LENGTH_LONG)
                        .show();
                finish();
                return;
            }
            // パッシブ指定で取得可能な最新の位置情報を取得
            current = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            // If the passive provider has no fix, the GPS provider's last fix is tried; if both
            // are null, current stays null.
            if (current == null)
            {
                current = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }

        LatLng coordinate = new LatLng(35.681283, 139.766092);    // 東京駅
        if (current != null)
        {
            coordinate = new LatLng(current.getLatitude(), current.getLongitude());
        }
        // Zoom 19, tilt 0 and bearing 0 around the chosen coordinate.
        options.camera(new CameraPosition(coordinate, 19, 0, 0));

        // The MapView is built in code with this starting camera, then placed in container o and
        // handed the saved state.
        mapView = new MapView(this, options);
        mapView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT)
        );

        // LinearLayoutに対してMapViewを追加
        LinearLayout layout = findViewById(R.id.o);
        layout.addView(mapView);
        // MapView側にライフサイクルのイベントを渡す
        mapView.onCreate(savedInstanceState);

        // Starts getMapAsync and location updates; onResume calls this again.
        registerLocationUpdates();

        // マーカ
        Intent intent = getIntent();
        int locateIndex = intent.getIntExtra("locate_index", -1);
        // A negative or absent extra keeps selectedIndex at -1, which means following the user's
        // location.
        if (locateIndex >= 0)
        {
            selectedIndex = locateIndex;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item id 2 is the one onOptionsItemSelected turns into showSettingsDialog.
        menu.add(0, 2, 0, R.string.J);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // 設定ダイアログが表示中なら閉じる
        if (dialog != null)
        {
            dialog.dismiss();
        }
        if (mapView != null)
        {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // A fix is passed on only after the map has activated this source and onMapReady has
        // stored the map.
        if (locationListener != null && googleMap != null)
        {
            locationListener.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        if (mapView != null)
        {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        // Stores the map, turns on the my-location layer fed by this activity, attaches
        // camera-idle and marker-click listeners, a compass and the custom info window, then moves
        // the camera.
        if (map != null)
        {
            googleMap = map;
            map.setMyLocationEnabled(true);
            map.setLocationSource(this);
            updateMapListeners();
            UiSettings ui = map.getUiSettings();
            ui.setCompassEnabled(true);
            map.setInfoWindowAdapter(new MapInfoWindow(this));

            // With no AP selected, the camera moves to the user's current location if the map
            // already knows it.
            if (selectedIndex < 0)
            {
                followLocation = true;
                // Camera moves happen only once the map has activated this LocationSource;
                // otherwise the camera stays at the start position from onCreate.
                if (locationListener != null)
                {
                    Location current = map.getMyLocation();
                    if (current != null)
                    {
                        LatLng latlng = new LatLng(current.getLatitude(), current.getLongitude());
                        map.animateCamera(CameraUpdateFactory.newLatLng(latlng));
                    }
                }
            }
            else
            {
                // 選択済みAPに移動
                if (locationListener != null)
                {
                    // If the selected id has no AP, the camera falls back to the user's location;
                    // an AP without a location leaves the camera where it is.
                    APData.AP selectedAp = WifiConnectAP.getApData().getAP(selectedIndex);
                    if (selectedAp != null)
                    {
                        if (selectedAp.location != null)
                        {
                            LatLng latlng = new LatLng(selectedAp.location.getLatitude(),
                                    selectedAp.location.getLongitude());
                            map.animateCamera(CameraUpdateFactory.newLatLng(latlng));
                        }
                    }
                    else
                    {
                        Location current = map.getMyLocation();
                        if (current != null)
                        {
                            LatLng latlng = new LatLng(current.getLatitude(), current.getLongitude());
                            map.animateCamera(CameraUpdateFactory.newLatLng(latlng));
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        LatLng position = marker.getPosition();
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(position));
        marker.showInfoWindow();
        // Returning true consumes the click, so the map's default handling is skipped and
        // centering and the info window are done here instead.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = false;
        int id = item.getItemId();
        switch (id)
        {
            case 2:
                this.showSettingsDialog();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected void onPause()
    {
        // Camera-idle and map-click listeners are removed and location updates stop while paused;
        // onResume restores them through updateMapListeners and registerLocationUpdates.
        if (googleMap != null)
        {
            googleMap.setOnCameraIdleListener(null);
            googleMap.setOnMapClickListener(null);
        }
        if (locationManager != null)
        {
            locationManager.removeUpdates(this);
        }
        if (mapView != null)
        {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        // The MapView resumes first, then location updates and map listeners are attached again.
        super.onResume();
        if (mapView != null)
        {
            mapView.onResume();
        }
        registerLocationUpdates();
        updateMapListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // MapView側にライフサイクルのイベントを渡す
        if (mapView != null)
        {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Called from onMapReady and onResume; before the map exists it does nothing, and
     * enableMyLocation may finish the activity if location permissions are gone.
     */
    void updateMapListeners()
    {
        if (locationManager != null)
        {
            if (googleMap != null)
            {
                enableMyLocation(googleMap, true);
            }
        }
        if (googleMap != null)
        {
            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnMarkerClickListener(this);
        }
    }
}
