/*
 * Shows a map with two image overlays and facility markers for whichever park Config currently
 * holds, and switches between the two park views from header buttons. onCreateView wires the
 * buttons and asks for the map, onMapReady sets the first camera, overlays and location layer, and
 * onMapLoaded adds the info-window click handler and moves to the selected park. Each move
 * animates the camera and only on finishing calls assignMarkers, which reads facilities from Realm
 * and redraws every marker. When the local map data is empty, loadData fetches it from the network
 * and moves the camera once it arrives, if the page is visible and the map exists. The click flags
 * block repeat launches until onResume, and isFinishedLoadingData keeps a second fetch from
 * starting while one is pending.
 */
package jp.torrivan.tdl.view.main.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import jp.torrivan.tdl.App;
import jp.torrivan.tdl.Config;
import jp.torrivan.tdl.R;
import jp.torrivan.tdl.model.MapFilter;
import jp.torrivan.tdl.model.Park;
import jp.torrivan.tdl.model.RealmManager;
import jp.torrivan.tdl.model.object.Facility;
import jp.torrivan.tdl.network.NetworkManager;
import jp.torrivan.tdl.view.detail.DetailActivity;
import jp.torrivan.tdl.view.main.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Lives in a pager-like host: visibility comes through setUserVisibleHint, and results come back
 * from the filter screen and the permission prompt.
 */
public class TdrMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback{

    /**
     * Zoom and bearing used by moveToTDL, and the zoom also used in assignMarkers when a single
     * facility is shown while Config.isLand() is true.
     */
    private static final float TDL_ZOOM = 15.9f;
    /**
     * The four bounds place the tdl_map overlay image in onMapReady and are not used anywhere
     * else.
     */
    private static final double TDL_NORTH_LAT = 35.636926;
    private static final double TDL_EAST_LNG = 139.886598;
    private static final double TDL_SOUTH_LAT = 35.628894;
    private static final double TDL_WEST_LNG = 139.876149;
    private static final float TDL_BEARING = 157;

    /**
     * Zoom and bearing used by moveToTDS, and the zoom also used in assignMarkers for a single
     * facility when Config.isLand() is false.
     */
    private static final float TDS_ZOOM = 15.7f;
    /**
     * Corners of the tds_map overlay image added in onMapReady.
     */
    private static final double TDS_NORTH_LAT = 35.629333;
    private static final double TDS_EAST_LNG = 139.891556;
    private static final double TDS_SOUTH_LAT = 35.622556;
    private static final double TDS_WEST_LNG = 139.879806;
    private static final float TDS_BEARING = 225;

    /**
     * Center of the first camera set in onMapReady at zoom 15, before any park move.
     */
    private static final double TDR_LATITUDE = 35.630716;
    private static final double TDR_LONGITUDE = 139.882875;

    /**
     * Matched in onRequestPermissionsResult to tell this fragment's prompt apart from others.
     */
    private static final int REQUEST_CODE_PLEASE_GRANT_PERMISSION = 108;
    /**
     * Passed as a whole to requestPermissions in checkPermission.
     */
    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Child map fragment found in onCreateView; getMapAsync on it later calls onMapReady.
     */
    private SupportMapFragment fragment;
    /**
     * Null until onMapReady; setUserVisibleHint and the loadData success callback check it, but
     * moveToTDL, moveToTDS and assignMarkers use it without a check.
     */
    private GoogleMap map;
    private boolean isReady = false;

    /**
     * Markers now on the map, emptied by removeMarkers at the start of each assignMarkers so old
     * pins do not pile up.
     */
    private List<Marker> markers = new ArrayList<>();

    private Button btnLand;
    private Button btnSea;
    /**
     * Set when the filter screen is launched so a double tap does not open it twice; onResume
     * clears it.
     */
    private boolean isClickedBtnSearch = false;
    /**
     * Set on the first info-window tap so the detail screen opens once; onResume clears it.
     */
    private boolean isClickedInfoWindow = false;
    /**
     * True when no fetch is pending; loadData returns at once while it is false.
     */
    private boolean isFinishedLoadingData = true;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("mapdev","TdrMapFragment.onCreateView");

        View view = inflater.inflate(R.layout.fragment_map, container, false);
        tmp_lat = 0;
        tmp_lng = 0;

        btnLand = (Button) view.findViewById(R.id.btnLand);
        btnSea = (Button) view.findViewById(R.id.btnSea);

        btnLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected park does nothing, so the camera is not moved and
                // data is not fetched again.
                if (Config.isLand()){
                    return;
                }

                Config.setPark(Park.TDL);
                // A load still pending for the other park does not hold back this one.
                isFinishedLoadingData = true;

                // With local data the camera moves and markers are redrawn; without it, the
                // fetch's success callback does the move.
                if(!new RealmManager().selectMapData().isEmpty()) moveToFrontPark();
                else loadData();
                // Recolors the header for the new park right away, before any fetch finishes.
                updateHeaderView();
            }
        });

        btnSea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the land button: a tap while the other park is already selected is
                // ignored.
                if (!Config.isLand()){
                    return;
                }

                Config.setPark(Park.TDS);
                isFinishedLoadingData = true;


                // Same choice as the land button: move now if data is stored, otherwise fetch
                // first.
                if(!new RealmManager().selectMapData().isEmpty()) moveToFrontPark();
                else loadData();
                updateHeaderView();
            }
        });

        // フラグメント初期配置を設定
        if(!isReady) {
            // The map is requested once for each view; isReady becomes true at the end of
            // onMapLoaded and false again in onDestroyView.
            fragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
            fragment.getMapAsync(this);
        }

        ImageButton btnSearch = (ImageButton) view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores further taps until onResume resets the flag after the filter screen
                // returns.
                if (isClickedBtnSearch){
                    return;
                }

                isClickedBtnSearch = true;

                // The filter screen's answer arrives in onActivityResult.
                if (Config.getPark() == Park.TDS){
                    // The filter screen gets MODE_SEA for TDS and MODE_LAND for any other park.
                    TdrMapFilterActivity.launch(TdrMapFragment.this.getActivity(), TdrMapFilterActivity.MODE_SEA);
                }
                else {
                    TdrMapFilterActivity.launch(TdrMapFragment.this.getActivity(), TdrMapFilterActivity.MODE_LAND);
                }

            }
        });

        // Only the visible page recolors the header here; a page made visible later does it in
        // setUserVisibleHint.
        if (getUserVisibleHint()){
            updateHeaderView();
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.v("mapdev","TdrMapFragment.setUserVisibleHint");

        super.setUserVisibleHint(isVisibleToUser);

        // Before onMapReady the map is null and nothing is done; onMapLoaded then makes the first
        // park move itself.
        if (isVisibleToUser && (map != null)){
            // Runtime permission prompts exist from API 23, so older devices skip the check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission();
            }

            // Every time the page becomes visible, the camera is moved again, which redraws
            // markers for the current park and search type.
            if(!new RealmManager().selectMapData().isEmpty()) {
                Log.e("moveToFrontPark", "setUserVisibleHint");
                moveToFrontPark();
            } else {
                loadData();
            }


            updateHeaderView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the filter or detail screen makes the search button and info windows
        // usable again.
        isClickedBtnSearch = false;
        isClickedInfoWindow = false;
    }

    private void updateHeaderView(){
        // The selected park's button gets its tint as background with white text, and the other
        // button gets a white background with its tint as text.
        if (Config.isLand()){
            btnLand.setBackgroundResource(R.color.tint_land);
            btnLand.setTextColor(getActivity().getColor(R.color.header_white));
            btnSea.setBackgroundResource(R.color.header_white);
            btnSea.setTextColor(getActivity().getColor(R.color.tint_sea));
        }
        else {
            btnLand.setBackgroundResource(R.color.header_white);
            btnLand.setTextColor(getActivity().getColor(R.color.tint_land));
            btnSea.setBackgroundResource(R.color.tint_sea);
            btnSea.setTextColor(getActivity().getColor(R.color.header_white));
        }

        // Refreshes the tab layout of the main screen.
        FragmentActivity activity = getActivity();
        // The header state is also reflected in MainActivity's tabs; other host activities are
        // left alone.
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).updateTabLayout();
        }
    }

    private  void loadData(){

        // Only one fetch runs at a time, but a park switch starts its own. The flag is set back to
        // true on both success and failure.
        if (!isFinishedLoadingData){
            return;
        }

        // Marked pending before the request starts so a call arriving meanwhile is dropped.
        isFinishedLoadingData = false;

        // startLoading here is paired with endLoading in the success callback and in the failure
        // path.
        final App app = App.getInstance();
        app.startLoading(getActivity());

        // The first function runs on success and the second on failure; each returns null as its
        // Unit result.
        new NetworkManager().getMapData(new Function1<ArrayList<Facility>, Unit>() {
            @Override
            public Unit invoke(ArrayList<Facility> facilities) {

                app.endLoading();
                // Cleared before the move so a later call can fetch again.
                isFinishedLoadingData = true;

                // A hidden page or a missing map skips the move; the next setUserVisibleHint or
                // onMapLoaded makes it once data is stored.
                if (getUserVisibleHint() && (map != null)) {
                    Log.e("moveToFrontPark", "loadData");
                    moveToFrontPark();
                }

                return null;
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {

                // While visible, a failure with the flag already true only shows a toast, and one
                // with the fetch still pending ends loading, clears the flag and shows a dialog.
                if (getUserVisibleHint()) {
                    if (isFinishedLoadingData){
                        app.showNetworkFailedToast(getActivity());
                    }
                    else {
                        app.endLoading();
                        isFinishedLoadingData = true;
                        app.showNetworkFailedDialog(getActivity());
                    }
                }

                // Ended and reset even when the page is hidden, so a later call can fetch again.
                if (!isFinishedLoadingData) app.endLoading();
                isFinishedLoadingData = true;
                return null;
            }
        });
    }

    /**
     * TDL goes to moveToTDL and any other park value to moveToTDS.
     */
    public void moveToFrontPark(){
        if (Config.getPark() == Park.TDL){
            moveToTDL();
        }
        else {
            moveToTDS();
        }
    }

    /**
     * Markers are drawn only in onFinish, so an animation that is cancelled, for example by a user
     * gesture or another camera move, leaves the old markers in place.
     */
    public void moveToTDL(){
        Log.v("mapdev","moveToTDL");

        // Fixed camera target for this park, separate from the overlay bounds.
        LatLng tdl = new LatLng(35.6325805743276,139.881071560085);

        CameraPosition camPos =
                new CameraPosition.Builder()
                        .target(tdl)
                        .zoom(TDL_ZOOM)
                        .bearing(TDL_BEARING)
                        .build();

        // Requires map to be set by onMapReady; a null map throws here.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos)
                ,new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        assignMarkers();
                    }

                    @Override
                    public void onCancel() {}
                });
    }

    /**
     * Same as moveToTDL with this park's target, zoom 15.7 and bearing 225.
     */
    public void moveToTDS(){
        Log.v("mapdev","moveToTDS");

        LatLng tds = new LatLng(35.625508,139.884429);

        CameraPosition camPos =
                new CameraPosition.Builder()
                        .target(tds)
                        .zoom(TDS_ZOOM)
                        .bearing(TDS_BEARING)
                        .build();

        // As in moveToTDL, assignMarkers runs only after the animation finishes.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos)
                ,new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        assignMarkers();
                    }

                    @Override
                    public void onCancel() {}
                });

    }

    /**
     * Removes each pin from the map and then empties the list, so the list always matches what is
     * drawn.
     */
    private void removeMarkers(){
        for (Marker marker: markers){
            marker.remove();
        }

        markers.clear();
    }

    /**
     * Stores the type in Config, where assignMarkers reads it back, and then redraws or fetches
     * the same way the park buttons do.
     */
    public void searchFacility(MapFilter.SearchType searchType){
        Log.v("mapdev","TdrMapFragment.searchFacility");


        Config.setSearchType(searchType);

        if(!new RealmManager().selectMapData().isEmpty()){
            Log.e("moveToFrontPark", "searchFacility");
            moveToFrontPark();
        }else{
            loadData();
        }
    }

    double tmp_lat;
    double tmp_lng;
    /**
     * Draws either one facility whose id was left in Config, or every facility of the current park
     * that matches the search type, then fills markers with the result.
     */
    public void assignMarkers(){

        removeMarkers();

        // Set on every redraw, so info windows are built by InfoWindowViewer for the current
        // activity.
        map.setInfoWindowAdapter(new InfoWindowViewer(getActivity()));

        // Used below as a prefix on the park field to keep only this park's facilities.
        String park = Config.getParkString();
        MapFilter.SearchType type = Config.getSearchType();

        Realm realm = Realm.getDefaultInstance();
        List<Facility> facilities = new ArrayList<>();

//        マップtdrから呼ばれた時
        boolean isFromMapTdr = !Config.hasIdForMap();
        String id;
        if (!isFromMapTdr){

            id = Config.getForMap();

            RealmManager realmManager = new RealmManager();

            Facility facility = realmManager.selectFacility(id);

            if (facility != null) {
                facilities.add(facility);

                try {
                    // A missing or non-numeric coordinate throws, and the catch falls back to the
                    // type query, whose result replaces the single facility already added.
                    double lat = Double.parseDouble(facility.realmGet$lat());
                    double lng = Double.parseDouble(facility.realmGet$lng());
                    // Centers on the facility with the zoom of the park selected in Config, not of
                    // the facility's own park.
                    float zoom = Config.isLand()? TDL_ZOOM : TDS_ZOOM;

                    CameraUpdate camUpdateLatLng = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(lat, lng), zoom);

                    map.animateCamera(camUpdateLatLng);
                    // The icon below is chosen from the facility's own type rather than the stored
                    // search type.
                    type = realmManager.convertSearchType(facility.realmGet$f_type());

                    // Cleared only after a successful move, so an id whose facility fails to parse
                    // stays in Config and is tried again on the next redraw.
                    Config.clearIdForMap();

                }
                catch (Exception e){
                    isFromMapTdr = true;
                }
            }
            else {
                isFromMapTdr = true;
            }
        }
//        end マップtdrから呼ばれた時

        if (isFromMapTdr) {

            // Each case keeps facilities whose f_type starts with one digit: Attraction and
            // AttractionFP use 1, Greeting 2, Show and the default 3, every food type 4, Shop 5
            // and Toilet 6; AttractionFP also needs fp_flg starting with 1.
            switch (type) {
                case Greeting: {
                    facilities = realm.where(Facility.class).beginsWith("f_type", "2").beginsWith("park", park).findAll();
                    break;
                }
                case Show: {
                    facilities = realm.where(Facility.class).beginsWith("f_type", "3").beginsWith("park", park).findAll();
                    break;
                }
                case Restaurant:
                case Popcorn:
                case Churro:
                case SmokedTurkey:
                case Drink:{
                    facilities = realm.where(Facility.class).beginsWith("f_type", "4").beginsWith("park", park).findAll();


                    break;
                }
                case Shop: {
                    facilities = realm.where(Facility.class).beginsWith("f_type", "5").beginsWith("park", park).findAll();
                    break;
                }
                case Toilet: {
                    facilities = realm.where(Facility.class).beginsWith("f_type", "6").beginsWith("park", park).findAll();
                    break;
                }
                case Attraction:{
                    facilities = realm.where(Facility.class).beginsWith("f_type", "1").beginsWith("park", park).findAll();
                    break;
                }
                case AttractionFP:{
                    facilities = realm.where(Facility.class).beginsWith("f_type", "1").beginsWith("park", park).beginsWith("fp_flg", "1").findAll();
                    break;
                }
                default: {
                    facilities = realm.where(Facility.class).beginsWith("f_type", "3").beginsWith("park", park).findAll();
                    break;
                }

            }
        }

        // goods_type must parse as a decimal integer; Integer.parseInt throws otherwise and
        // nothing here catches it.
        for (Facility facility : facilities){
            String goods_type = facility.realmGet$goods_type();
            int goods_type_i = Integer.parseInt(goods_type);

            {
                // Food types filter on goods_type bits, and Restaurant and every other type keep
                // all rows; for example goods_type 258 (0x0102) passes Churro through bit 0x0100,
                // while 4 fails Churro but passes Drink.
                if (type == MapFilter.SearchType.Popcorn){
                    if ((goods_type_i & 0x0001) == 0){
                        continue;
                    }
                }
                else if (type == MapFilter.SearchType.Churro) {
                    if (((goods_type_i & 0x0002) == 0) && ((goods_type_i & 0x0100) == 0)){
                        continue;
                    }
                }
                else if (type == MapFilter.SearchType.Drink) {
                    if ((goods_type_i & 0x0004) == 0){
                        continue;
                    }
                }
                else if (type == MapFilter.SearchType.SmokedTurkey) {
                    if (((goods_type_i & 0x0008) == 0) && ((goods_type_i & 0x0010) == 0)){
                        continue;
                    }
                }
            }

            double lat;
            double lng;
            // A facility whose coordinates do not parse gets no marker and the loop goes on.
            try{
                lat = Double.parseDouble(facility.realmGet$lat());
                lng = Double.parseDouble(facility.realmGet$lng());
            }
            catch (Exception e){
                continue;
            }

            MarkerOptions markerOpt = new MarkerOptions();
            markerOpt.position(new LatLng(lat, lng));

            String icon_str;
            switch (type) {
                case Greeting: {
                    // Greeting uses the facility's own icon, adding the pin suffix unless the name
                    // already contains it.
                    if (facility.realmGet$icon().contains("_pin")){
                        icon_str = facility.realmGet$icon();
                    }
                    else {
                        icon_str = facility.realmGet$icon() + "_pin";
                    }
                    break;
                }
                case Show: {
                    Log.v("mapdev","show_pin");
                    icon_str = "show_pin";
                    break;
                }
                case Restaurant:
                case Popcorn:
                case Churro:
                case SmokedTurkey:
                case Drink:{
                    Log.v("mapdev","restaurant_pin");
                    goods_type = facility.realmGet$goods_type();
                    Log.v("mapdev","goods_type:"+ goods_type_i);
                    goods_type_i = Integer.parseInt(goods_type);

                    // The first set bit in this order decides the icon; goods_type 5 (0x0005)
                    // gives popcorn_pin even under the Drink filter, and with none of these bits
                    // set the price value 1, 2 or 3 picks the restaurant pin.
                    if ((goods_type_i & 0x0001) == 0x0001){
                        icon_str = "popcorn_pin";
                    }
                    else if ((goods_type_i & 0x0002) == 0x0002){
                        icon_str = "churro_pin";
                    }
                    else if ((goods_type_i & 0x0008) == 0x0008){
                        icon_str = "smokedturkey_pin";
                    }
                    else if ((goods_type_i & 0x0010) == 0x0010){
                        icon_str = "smokedchiken_pin";
                    }
                    else if ((goods_type_i & 0x0080) == 0x0080){
                        icon_str = "waffle_pin";
                    }
                    else if ((goods_type_i & 0x0004) == 0x0004){
                        icon_str = "drink_pin";
                    }
                    else if ((goods_type_i & 0x0100) == 0x0100){
                        icon_str = "tipotoruta_pin";
                    }
                    else if ((facility.realmGet$price()).equals("1")) {
                        icon_str = "restaurant01_pin";
                    }
                    else if ((facility.realmGet$price()).equals("2")) {
                        icon_str = "restaurant02_pin";
                    }
                    else if ((facility.realmGet$price()).equals("3")) {
                        icon_str = "restaurant03_pin";
                    }
                    else {
                        icon_str = "restaurant_pin";
                    }

                    // Any non-empty icon stored on the facility overrides the icon chosen from
                    // bits and price.
                    if (!(facility.realmGet$icon()).equals("")) {
                        Log.v("mapdev",facility.realmGet$icon());
                        icon_str = facility.realmGet$icon();
                    }

                    break;
                }
                case Shop: {
                    Log.v("mapdev","shop_pin");
                    icon_str = "shop_pin";
                    break;
                }
                case Toilet: {
                    icon_str = "toilet_pin";
                    break;
                }
                // Attraction, AttractionFP and any type without its own case use the facility's
                // icon name as stored.
                default: {
                    icon_str = facility.realmGet$icon();
                    break;
                }

            }

//        --input all marker to the map.
            markerOpt.icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(icon_str, 107, 163)));
            // Icons are scaled to 107 by 163 pixels by resizeMapIcons before the marker is added.
            Marker marker = map.addMarker(markerOpt);
            // The tag holds the facility id, which the info-window click handler reads back to
            // look up the facility.
            marker.setTag(facility.realmGet$id());
            markers.add(marker);
        }

        // With exactly one marker, as in the single-id mode, its info window opens without a tap.
        if (markers.size() == 1){
            Marker marker=markers.get(0);
            marker.showInfoWindow();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view has a map of its own, which onCreateView asks for again.
        isReady = false;

        // The map fragment is removed only while the activity window has focus;
        // commitAllowingStateLoss keeps the commit from throwing after state has been saved.
        if(getActivity().hasWindowFocus()) {
            SupportMapFragment fragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
            if(fragment != null) {
                getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.v("mapdev","function:onMapReady");
        // 縮尺を指定
        LatLng tdr = new LatLng(TDR_LATITUDE, TDR_LONGITUDE);
        // Places the camera at the shared center before map is stored, so the view is not blank
        // until the first park move.
        CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(tdr, 15);
        googleMap.moveCamera(camUpdate);

        map = googleMap;
        map.setOnMapLoadedCallback(this);

        // 東京ランドのオーバーレイ線を表示
        {
            GroundOverlayOptions img = new GroundOverlayOptions();
            // Each overlay image is stretched over its bounds, and the camera bearing set later
            // does not change where it is placed.
            img.image(BitmapDescriptorFactory.fromResource(R.drawable.tdl_map));
            // 画像を貼り付ける領域を指定 LatLngBounds(下座標、右座標)
            LatLng southWest = new LatLng(TDL_SOUTH_LAT, TDL_WEST_LNG);
            LatLng northEast = new LatLng(TDL_NORTH_LAT, TDL_EAST_LNG);
            img.positionFromBounds(new LatLngBounds(southWest, northEast));
            // 透明度を設定
            GroundOverlay gmo = map.addGroundOverlay(img);
            // Transparency 0.3 leaves the overlay 70 percent opaque, so the base map shows
            // through.
            gmo.setTransparency(0.3f);
        }

        // 東京シーのオーバーレイ線を表示
        {
            GroundOverlayOptions img = new GroundOverlayOptions();
            img.image(BitmapDescriptorFactory.fromResource(R.drawable.tds_map));
            // 画像を貼り付ける領域を指定 LatLngBounds(下座標、右座標)
            LatLng southWest = new LatLng(TDS_SOUTH_LAT, TDS_WEST_LNG);
            LatLng northEast = new LatLng(TDS_NORTH_LAT, TDS_EAST_LNG);
            img.positionFromBounds(new LatLngBounds(southWest, northEast));
            // 透明度を設定
            GroundOverlay gmo = map.addGroundOverlay(img);
            gmo.setTransparency(0.3f);
        }


        // The location layer needs fine or coarse location; with neither, setup ends here and
        // checkPermission asks later when the page is visible.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }else {
            map.setMyLocationEnabled(true);
        }
    }

    // マーカーアイコンのリサイズ処理
    public Bitmap resizeMapIcons(String iconName, int width, int height){
        // getIdentifier returns 0 when no drawable has that name, and then the map_pin_01 drawable
        // is used instead.
        int resourceId = getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
        Bitmap imageBitmap;
        if (resourceId == 0){
            Log.v("mapdev",iconName+" is not found.");
            imageBitmap = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("map_pin_01", "drawable", getActivity().getPackageName()));
        }
        else{
            imageBitmap=BitmapFactory.decodeResource(getResources(), resourceId);
        }

        // The last argument false scales without filtering, and the bitmap is stretched to exactly
        // width by height with no aspect ratio kept.
        imageBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return imageBitmap;
    }

    @Override
    public void onMapLoaded() {
        // Runs once the map has rendered: adds the info-window click handler, makes the first park
        // move when data exists, and only then sets isReady.
        Log.v("mapdev","function:onMapLoaded");
        Criteria c = new Criteria();
        c.setBearingRequired(false);
        c.setSpeedRequired(false);
        c.setAltitudeRequired(false);

        // Info Windowがクリックされた時の処理
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                if (isClickedInfoWindow){
                    return;
                }

                isClickedInfoWindow = true;

                // The tag is the id string stored in assignMarkers, used to look up the facility
                // again in Realm.
                String id = (String) marker.getTag();

                Facility facility = new RealmManager().selectFacility(id);

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // The detail screen receives only the facility's link under the url key.
                intent.putExtra("url", facility.realmGet$link_url());
                startActivity(intent);
            }
        });

        // Without stored data no move is made here; the move comes from setUserVisibleHint or a
        // search, each of which fetches first.
        if(!new RealmManager().selectMapData().isEmpty()) {
            Log.e("moveToFrontPark", "onMapLoaded");
            moveToFrontPark();
        }

        isReady = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the filter screen's request with RESULT_OK and a result intent is handled. The
        // filter's type is applied via searchFacility.
        if (requestCode == TdrMapFilterActivity.REQ_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                // The filter comes back as a Serializable extra and only its type field is used.
                MapFilter filter = (MapFilter)data.getSerializableExtra(TdrMapFilterActivity.RESULT_FILTER);

                this.searchFacility(filter.type);
            }
        }
    }

    public void checkPermission() {
        Log.v("mapdev","TdrMapFragment.checkPermission");
        // The prompt is shown only when neither fine nor coarse location is granted; with either
        // one, the location layer and its button are turned on.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult with this request code.
            requestPermissions(PERMISSIONS, REQUEST_CODE_PLEASE_GRANT_PERMISSION);
            return;
        }else {
            if (map != null){
                map.setMyLocationEnabled(true);
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.v("mapdev","TdrMapFragment.onRequestPermissionsResult:"+String.valueOf(requestCode));

        if (requestCode == REQUEST_CODE_PLEASE_GRANT_PERMISSION) {
            // Only the first result is checked; when it is granted the location layer is turned
            // on, and checkPermission then runs again and finds the permission granted.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v("mapdev","map granted");
                map.setMyLocationEnabled(true);
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(true);
                checkPermission();
            } else {
                // A denial only shows a short toast and the map goes on without the location
                // layer.
                Toast.makeText(getActivity(), "許可されないと現在位置が取得できません", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
