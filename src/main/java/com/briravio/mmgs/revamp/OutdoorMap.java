/*
 * Shows a museum's outdoor map and, where beacons are used, offers a switch to the indoor map.
 * onCreate reads the tour and target spot from the launching intent and builds facility points
 * from the JsonStore museum details. It then fetches tours on a background pool; RoutesHandler
 * hands the JSON to LoadTour on the main thread, which collects the spots, adds a Mapview or
 * MapviewBaidu fragment and wires that fragment's info window. For hybrid museums opened without a
 * target spot, beacon ranging fills AllBeacons, and mainRun calls MCD_Beacon_Manager about once a
 * second while the museum is 12. MCD_Beacon_Manager smooths beacon distances, updates trust values
 * and prompts for the indoor map once an indoor beacon reaches a trust value of 100.
 */
package com.briravio.mmgs.revamp;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.briravio.mmgs.Facilities;
import com.briravio.mmgs.R;
import com.briravio.mmgs.outdoor.Mapview;
import com.briravio.mmgs.outdoor.MapviewBaidu;
import com.briravio.mmgs.outdoor.Spot;
import com.briravio.mmgs.outdoor.Trail_tour;
import com.briravio.mmgs.revamp.helper.AlertDialogHelper;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.revamp.utility.RestConnector;
import com.briravio.mmgs.ui.mapBeacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the outdoor map fragment. As a BeaconConsumer it receives
 * onBeaconServiceConnect after beaconManager.bind(this), and its layout comes from
 * getResourceLayoutId.
 */
public class OutdoorMap extends BaseActivity implements BeaconConsumer {

    SharedPreferences settings;
    /**
     * Frame that receives the map fragment; looked up in createMapLayout.
     */
    FrameLayout map_flipper;
    /**
     * Only one of mapview and mapviewbd is created, in createMapLayout, and the other stays null.
     * setMapLayout and the indoor prompt test the same forceBaidu and isGMSExist conditions, so
     * they always reach the instance that exists.
     */
    Mapview mapview;
    MapviewBaidu mapviewbd;

    private RestConnector restConnector;
    /**
     * Tour stops built by LoadTour, with each stop id added once, then passed to the fragment
     * under "spots".
     */
    private ArrayList<Spot> spots;
    /**
     * Facility points that have a latitude, rebuilt by formFacilitiesSpot and passed to the
     * fragment under "f_spot".
     */
    private ArrayList<Spot> f_spots;
    /**
     * From the launching intent. When it is null beacon scanning may start, and it is forwarded to
     * the fragment unchanged.
     */
    String targetspot;
    /**
     * Intent extra that defaults to 0. With 0, LoadTour loads every tour's path; any other value
     * selects the route whose tourId has the same text.
     */
    Integer tourid;
    /**
     * Reassigned for every route LoadTour parses. Inside the matching iteration it holds the
     * selected tour, whose length and time may override the defaults.
     */
    Trail_tour tour;
    /**
     * Read once, when the activity is constructed. When true, MapviewBaidu is used even if
     * isGMSExist reports true.
     */
    boolean forceBaidu = AppHelper.getForceBaidu();
    /**
     * Filled by LoadOutdoorFacilities and converted into f_spots.
     */
    ArrayList<Facilities> s_facilities = new ArrayList<Facilities>();
    ImageView btn_close;

    /**
     * Runs during construction, before onCreate, so the flag is set before BaseActivity builds the
     * screen.
     */
    public OutdoorMap() {
        setCustomActionBar(true);
    }

    //Beacon Part
    private BeaconManager beaconManager;

    /**
     * Indoor beacon picked by the latest MCD_Beacon_Manager cycle. Its node_minor is the
     * lastBeacon argument of updateTrustValues, and it is the one beacon that receives the layer
     * gain.
     */
    public mapBeacon closestBeacon = null;
    /**
     * Set once, to the first beacon picked, and later replaced by any indoor beacon whose trust
     * reaches 100. Its node_minor and node_nminor define the circle that chooses layer 1 or layer
     * 2, and its distance chooses the locked, fast or plain scale.
     */
    public mapBeacon currentBeacon = null;

    /**
     * Per-cycle trust gain for the closest beacon: layer 1 when it is in the current beacon's
     * circle, layer 2 otherwise. Unlocked, in-circle adds 70; locked adds 70/10 = 7, or 10.5 when
     * currentBeacon is at least 3.5 away. Out of circle adds 20 unlocked (30 when far) and 20/4 =
     * 5 locked (7.5 when far).
     */
    public int Layer1_TrustValue = 70;
    public int Layer2_TrustValue = 20;
    public float maxAdditionalTrustValue = 15f;
    public float L1_LockFactor = 10f;
    public float L2_LockFactor = 4f;
    public float fastRecoverScale = 1.5f;

    /**
     * Per-cycle penalties for the other indoor beacons: -50 inside the circle and -30 outside,
     * scaled down when locked or when currentBeacon is far. Halved between 1.75 and 3.5 metres,
     * and never allowed to push a value below 0.
     */
    public int Layer1_NegativeTrustValue = -50;
    public int Layer2_NegativeTrustValue = -30;

    /**
     * Boundary for penalties and bonuses. Beyond 3.5 a beacon takes the full penalty, between 1.75
     * and 3.5 half of it, and below 1.75 it can earn a bonus instead. currentBeacon at or beyond
     * this distance switches to the far scales.
     */
    public float distanceThreshold = 3.5f;

    /**
     * Defaults sent to the fragment for museum 12 when the tour id has no entry in LoadTour's
     * switch and the tour gives no length or time.
     */
    String tourDistance = "0M";
    String tourTime = "0H";
    int tourColor = 0;
    int info =0;

    /**
     * Runs the blocking REST calls off the main thread. Results come back through the Handlers
     * below.
     */
    protected ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Beacons from the museum details, filled by LoadBeacons. Each entry keeps its own rolling
     * distances, smoothed distance, alive timer, no-data flag and trust value between cycles.
     */
    ArrayList<mapBeacon> s_mapBeacon = new ArrayList<mapBeacon>();

    /**
     * Created while the activity is constructed, so it handles messages on the main thread and may
     * start an activity there. It takes the first entry of "games" and opens Game with it. A null
     * json, as after a failed fetch, opens nothing.
     */
    final Handler StampGameHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle b = msg.getData();
            String json = b.getString("json");
            if (json != null) {
                try {
                    JSONObject content_json = new JSONObject(json);
                    JSONArray games = content_json.getJSONArray("games");

                    // On an empty "games" array this throws JSONException, which is caught, and no
                    // game opens.
                    JSONObject game = (JSONObject) games.get(0);

                    Intent intent = new Intent(OutdoorMap.this, Game.class);
                    intent.putExtra("game", game.toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    /**
     * Fetches the stamp game on the pool and posts the JSON to StampGameHandler. The game path
     * depends on getMuseum, and the endpoint is reset to getDomain before every call.
     */
    public void loadStampDetails() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    restConnector.setEndpoint(getDomain());
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    if (getMuseum() == 12) {
                        b.putString("json", restConnector.get("getGameDetails/771"));
                    } else {
                        b.putString("json", restConnector.get("getGameDetails/531"));
                    }
                    msg.setData(b);
                    // Any failure in the REST call is only logged and no message is sent, so the
                    // stamp button then does nothing.
                    StampGameHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the getTour response on the main thread and calls LoadTour, whose fragment
     * transaction must run there. JSONException is only logged, and no map is created.
     */
    final Handler RoutesHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle b = msg.getData();
            String json = b.getString("json");
            try {
                JSONObject content_json = new JSONObject(json);
                LoadTour(content_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    /**
     * Builds the spot list from the "tour" array, then creates and configures the map. Stop ids
     * are tracked in travelled_id across all routes, so a stop shared by two tours is added once,
     * with the titles of the first tour that lists it. createMapLayout must run before
     * setMapLayout, because setMapLayout writes into the fragment it creates.
     */
    public void LoadTour(JSONObject content_json) throws JSONException {
        // BEGIN MMGS Library - Tour
        ArrayList<String> travelled_id = new ArrayList<String>();
        // A missing "tour" key throws to RoutesHandler, which skips map creation entirely.
        JSONArray routes = content_json.getJSONArray("tour");
        for(int a=0;a<routes.length();a++){
            tour = new Trail_tour(this, routes.getJSONObject(a));


            // BEGIN MMGS Library - Update Spot to Display
            if (tourid != 0){ // only the selected tour
                // tourId is compared as text, so tourid is turned into a String; a tour whose id
                // is 702 matches "702".
                if(tour.tourId.equals(tourid.toString())){

                    JSONArray tpath = routes.getJSONObject(a).getJSONArray("t_path");
                    for(int b=0;b<tpath.length();b++){
                        Log.d("loadtour.check", tpath.getJSONObject(b).getString("id")+" "+travelled_id.contains(tpath.getJSONObject(b).getString("id")));
                        // Skips any stop id already taken from an earlier route, or earlier in
                        // this path.
                        if(travelled_id.contains(tpath.getJSONObject(b).getString("id"))==false){
                            // The English title is upper-cased. Coordinates arrive as strings and
                            // are parsed with Double.parseDouble. The last argument marks these as
                            // tour spots, while formFacilitiesSpot passes the facility type
                            // instead.
                            spots.add(new Spot(
                                    tpath.getJSONObject(b).getString("exhibit_title_eng").toUpperCase(),
                                    tpath.getJSONObject(b).getString("exhibit_title_cht"),
                                    tpath.getJSONObject(b).getString("exhibit_title_chn"),
                                    tpath.getJSONObject(b).getString("id"),
                                    Double.parseDouble(tpath.getJSONObject(b).getString("lat")),
                                    Double.parseDouble(tpath.getJSONObject(b).getString("lng")),"spot"));
                            travelled_id.add(tpath.getJSONObject(b).getString("id"));
                        }
                    }



                    //info
                    if(getMuseum()==12){//only for MCD
                        // Defaults for each listed tour id, applied only for museum 12. An
                        // unlisted id keeps "0M", "0H" and color 0, and the color is never taken
                        // from the tour itself.
                        switch(tourid){
                            case 702:
                                tourDistance = "1.2KM"; tourTime = "2.5H"; tourColor = 0xFF4755A6; //#4755A6
                                break;
                            case 703:
                                tourDistance = "1.0KM"; tourTime = "1.5H"; tourColor = 0xFF2669A0; //#2669A0
                                break;
                            case 704:
                                tourDistance = "0.9KM"; tourTime = "1H"; tourColor = 0xFFA87934; //#A87934
                                break;
                            case 705:
                                tourDistance = "1.1KM"; tourTime = "2H"; tourColor = 0xFFEA971A; //#EA971A
                                break;
                            case 706:
                                tourDistance = "1.1KM"; tourTime = "2H"; tourColor = 0xFF00AEEF; //#00AEEF
                                break;
                            case 900:
                                tourDistance = "1.0KM"; tourTime = "1.5H"; tourColor = 0xFF2669A0; //#2669A0
                                break;

                        }
                        // A non-empty length or time from the tour overrides the value from the
                        // switch.
                        if(!tour.tourLength.isEmpty())
                            tourDistance = tour.tourLength;
                        if(!tour.tourTime.isEmpty())
                            tourTime = tour.tourTime;
                    }
                }
            }else{ // no tour selected: load the path of every tour

                // No tour selected: every route's path is merged, with duplicates removed by id.
                JSONArray tpath = routes.getJSONObject(a).getJSONArray("t_path");
                for(int b=0;b<tpath.length();b++){
                    Log.d("loadtour.check", tpath.getJSONObject(b).getString("id")+" "+travelled_id.contains(tpath.getJSONObject(b).getString("id")));
                    if(travelled_id.contains(tpath.getJSONObject(b).getString("id"))==false){
                        spots.add(new Spot(
                                tpath.getJSONObject(b).getString("exhibit_title_eng").toUpperCase(),
                                tpath.getJSONObject(b).getString("exhibit_title_cht"),
                                tpath.getJSONObject(b).getString("exhibit_title_chn"),
                                tpath.getJSONObject(b).getString("id"),
                                Double.parseDouble(tpath.getJSONObject(b).getString("lat")),
                                Double.parseDouble(tpath.getJSONObject(b).getString("lng")),"spot"));
                        travelled_id.add(tpath.getJSONObject(b).getString("id"));
                    }
                }
            }
            // END MMGS Library - Update Spot to Display
        }
        // END MMGS Library - Tour

        createMapLayout();
        // Must follow createMapLayout, because it assigns views and listeners directly into the
        // fragment object created there.
        setMapLayout();
    }

    /**
     * Packs the map arguments and adds the chosen map fragment to map_flipper. f_spots must
     * already be built, which onCreate ensures by loading facilities before it starts the tour
     * fetch.
     */
    private void createMapLayout(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("spots",spots);
        bundle.putParcelableArrayList("f_spot",f_spots);
        // "showinfo" is present only when a tour was selected; with tourid 0 the key is left out.
        if(tourid.intValue()>0) bundle.putInt("showinfo",1);
        // Distance, time and color are sent only for museum 12, the only case in which LoadTour
        // sets them.
        if(getMuseum()==12){
            bundle.putString("distance",tourDistance);
            bundle.putString("time",tourTime);
            bundle.putInt("color",tourColor);
        }
        // "specialgameid" is "true" for museum 11 and "none" otherwise.
        bundle.putString("specialgameid",(getMuseum()==11)?"true":"none");
        bundle.putInt("tourid",tourid);
        bundle.putString("targetspot",targetspot);
        // Screen size from the default display, passed as an android.util.Size.
        bundle.putSize("size", new Size(size.x, size.y));
        // Selection rule, repeated below for the transaction and in setMapLayout: forceBaidu, or
        // isGMSExist being false, leads to MapviewBaidu; otherwise Mapview is used.
        if(forceBaidu){
            mapviewbd = new MapviewBaidu(); mapviewbd.setArguments(bundle);
        }else{
            if(AppHelper.getInstance(this).isGMSExist()){
                mapview = new Mapview(); mapview.setArguments(bundle);
            }else{
                mapviewbd = new MapviewBaidu(); mapviewbd.setArguments(bundle);
            }
        }
        map_flipper = findViewById(R.id.map_layout_flipper);
        // commit only schedules the add. The fragment's arguments and public fields are set on the
        // object itself, so setMapLayout does not wait for the transaction.
        FragmentManager fm = getFragmentManager(); FragmentTransaction ft = fm.beginTransaction();
        // A failure here is only logged, leaving the frame without a map.
        try{
            // call the CustomMapFragment be displayed in the Frame Layout
            if(forceBaidu){
                ft.add(R.id.map_layout_flipper, mapviewbd).commit();
            }else{
                if(AppHelper.getInstance(this).isGMSExist()){
                    ft.add(R.id.map_layout_flipper, mapview).commit();
                }else{
                    ft.add(R.id.map_layout_flipper, mapviewbd).commit();
                }
            }

        }catch(Exception e){
            Log.d("Map Load", "Failed, "+e.getMessage());
        }
    }

    /**
     * Inflates the info window and stores its views and click listeners in the fragment's public
     * fields. The branch test matches createMapLayout, so it always configures the fragment that
     * was created.
     */
    private void setMapLayout(){
        if(forceBaidu || AppHelper.getInstance(this).isGMSExist() == false){
            //Custom View for old library
            LayoutInflater texview = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent and hidden at first.
            mapviewbd.newinfowindow = (ViewGroup) texview.inflate(R.layout.infowindow, null);
            mapviewbd.newinfowindow.setVisibility(View.GONE);// initialize View
            mapviewbd.infoTitle = mapviewbd.newinfowindow.findViewById(R.id.title);
            //outdoor blue bubble
            mapviewbd.tv_blue_distance = mapviewbd.newinfowindow.findViewById(R.id.tv_blue_distance);
            mapviewbd.tv_blue_timetaken = mapviewbd.newinfowindow.findViewById(R.id.tv_blue_timeneeded);
            //infowindow exhibit button
            mapviewbd.exbitButton = mapviewbd.newinfowindow.findViewById(R.id.exhibitbtn);
            mapviewbd.exbitButton.eng = "Spot"; mapviewbd.exbitButton.cht = "史蹟點"; mapviewbd.exbitButton.chn = "史迹点";
            mapviewbd.exbitButton.setDefault(this);
            // Finds the Spot for the fragment's current target marker, maps its numeric id to a
            // parent exhibit through JsonStore, and opens Exhibition with that bean and the id.
            // The spot id must parse as an int.
            mapviewbd.exbitButtonListener = new OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    Spot sp = mapviewbd.findCustomMarkerfromMarker(mapviewbd.target);
                    Intent intent = new Intent(OutdoorMap.this, Exhibition.class);
                    intent.putExtra("exhibitionBean", JsonStore.getInstance().getExhibitionBeanById(JsonStore.getInstance().getExhibitParentById(Integer.parseInt(sp.getSpotid()))));
                    intent.putExtra("exhibitId", Integer.parseInt(sp.getSpotid()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            };
            mapviewbd.exbitButton.setOnClickListener(mapviewbd.exbitButtonListener);
            //infowindow stamp button
            mapviewbd.stampButton = mapviewbd.newinfowindow.findViewById(R.id.stampbtn);
            mapviewbd.stampButton.eng = "Stamp Book"; mapviewbd.stampButton.cht = "集郵簿"; mapviewbd.stampButton.chn = "集邮簿";
            mapviewbd.stampButton.setDefault(this);
            mapviewbd.stampButtonListener = new OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    // Fetches the stamp game asynchronously; Game opens only when the REST call
                    // and parsing succeed.
                    loadStampDetails();
                }
            };
            mapviewbd.stampButton.setOnClickListener(mapviewbd.stampButtonListener);
        }else{
            //Custom View for new library
            LayoutInflater texview = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mapview.newinfowindow = (ViewGroup) texview.inflate(R.layout.infowindow, null);
            mapview.newinfowindow.setVisibility(View.GONE);// initialize View
            mapview.infoTitle = mapview.newinfowindow.findViewById(R.id.title);
            //outdoor blue bubble
            mapview.tv_blue_distance = mapview.newinfowindow.findViewById(R.id.tv_blue_distance);
            mapview.tv_blue_timetaken = mapview.newinfowindow.findViewById(R.id.tv_blue_timeneeded);
            //infowindow exhibit button
            mapview.exbitButton = mapview.newinfowindow.findViewById(R.id.exhibitbtn);
            // Only this branch restyles the buttons, with bg_round tinted by the theme color and
            // white text.
            mapview.exbitButton.setBackground(getResources().getDrawable(R.drawable.bg_round));
            mapview.exbitButton.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
            mapview.exbitButton.setTextColor(Color.WHITE);
            mapview.exbitButton.eng = "Spot"; mapview.exbitButton.cht = "史蹟點"; mapview.exbitButton.chn = "史迹点";
            mapview.exbitButton.setDefault(this);
            mapview.exbitButtonListener = new OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    Spot sp = mapview.findCustomMarkerfromMarker(mapview.target);
                    Intent intent = new Intent(OutdoorMap.this, Exhibition.class);
                    intent.putExtra("exhibitionBean", JsonStore.getInstance().getExhibitionBeanById(JsonStore.getInstance().getExhibitParentById(Integer.parseInt(sp.getSpotid()))));
                    intent.putExtra("exhibitId", Integer.parseInt(sp.getSpotid()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            };
            mapview.exbitButton.setOnClickListener(mapview.exbitButtonListener);
            //infowindow stamp button
            mapview.stampButton = mapview.newinfowindow.findViewById(R.id.stampbtn);
            // The stamp button shows only for museum 11. INVISIBLE keeps its space in the layout,
            // unlike GONE.
            if (getMuseum() == 11) {
                mapview.stampButton.setVisibility(View.VISIBLE);
            } else {
                mapview.stampButton.setVisibility(View.INVISIBLE);
            }
            mapview.stampButton.setBackground(getResources().getDrawable(R.drawable.bg_round));
            mapview.stampButton.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
            mapview.stampButton.setTextColor(Color.WHITE);
            mapview.stampButton.eng = "Stamp Collection"; mapview.stampButton.cht = "收集印章"; mapview.stampButton.chn = "收集印章";
            mapview.stampButton.setDefault(this);
            mapview.stampButtonListener = new OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    loadStampDetails();
                }
            };
            mapview.stampButton.setOnClickListener(mapview.stampButtonListener);
            //infowindow route button
            mapview.routeButton = mapview.newinfowindow.findViewById(R.id.routebtn);
            // Only styled here; this class sets no click listener on the route button.
            mapview.routeButton.setBackground(getResources().getDrawable(R.drawable.bg_round));
            mapview.routeButton.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), getThemeColor()));
            mapview.routeButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Reads "facilities" from the cached museum details, logs and keeps each one, then derives
     * f_spots. Any exception stops the loop, keeps the facilities read so far and skips
     * formFacilitiesSpot.
     */
    public void LoadOutdoorFacilities() {
        try {
            JSONArray MuseumDetails = JsonStore.getInstance().getMuseumDetailsJson().getJSONArray("facilities");
            for (int a = 0; a < MuseumDetails.length(); a++) {
                Facilities fa = new Facilities(this, MuseumDetails.getJSONObject(a));
                Log.d("outdoormap", fa.toString());
                s_facilities.add(fa);
            }
            formFacilitiesSpot();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces f_spots on each call. Facilities whose lat is null are left out. Title indexes 0, 1
     * and 2 fill the same three title slots that LoadTour fills from eng, cht and chn, and
     * facility_type is used as the spot type.
     */
    private void formFacilitiesSpot() {
        f_spots = new ArrayList<>();
        Spot mSpot;
        for (Facilities f_spot : s_facilities) {
            if (f_spot.lat != null) {
                mSpot = new Spot(f_spot.exhibit_title[0], f_spot.exhibit_title[1], f_spot.exhibit_title[2], f_spot.exhibit_id, f_spot.lat, f_spot.lng, f_spot.facility_type);
                f_spots.add(mSpot);
            }
        }

    }

    /**
     * Same pattern as loadStampDetails, for "getTour": the JSON reaches RoutesHandler, which calls
     * LoadTour. If the call fails, nothing is sent and no map is built.
     */
    public void loadRoutes() {

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    restConnector.setEndpoint(getDomain());
                    Message msg = new Message();
                    Bundle b = new Bundle();

                    b.putString("json", restConnector.get("getTour"));

                    msg.setData(b);
                    RoutesHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Order matters. The intent values must be read before the beacon check, and
     * LoadOutdoorFacilities runs synchronously before loadRoutes, so f_spots is ready when the
     * asynchronous LoadTour reaches createMapLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = getSharedPreferences("Setting", MODE_PRIVATE);
        restConnector = RestConnector.getInstance();
        // Extracting data from previous activity.
        Intent intent = getIntent();
        // 0 when the extra is missing, which means all tours.
        tourid = intent.getIntExtra("tourid",0);
        targetspot = intent.getStringExtra("targetspot");

        btn_close = (ImageView) this.findViewById(R.id.btn_close);
        // The close button's accessibility label is chosen by the language index 0, 1 or 2; any
        // other value leaves it unset.
        if (AppHelper.getInstance(this).getCurrentLanguage() == 0) {
            btn_close.setContentDescription("Close");
        }
        if (AppHelper.getInstance(this).getCurrentLanguage() == 1) {
            btn_close.setContentDescription("關閉");
        }
        if (AppHelper.getInstance(this).getCurrentLanguage() == 2) {
            btn_close.setContentDescription("关闭");
        }

        btn_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Created only if absent; LoadTour appends to this list.
        if (spots == null) {
            spots = new ArrayList<Spot>();
        }

        // Beacon service only runs for hybrid museums without a target spot.
        if (targetspot == null && AppHelper.getInstance(this).isHybridMuseum()) {
            // bind connects to the beacon service and later calls onBeaconServiceConnect.
            // LoadBeacons fills s_mapBeacon, and post starts the mainRun loop. If LoadBeacons
            // throws JSONException, the post is skipped, but the binding stays.
            try {
                beaconManager = BeaconManager.getInstanceForApplication(this);
                beaconManager.getBeaconParsers().add(new BeaconParser()
                        .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
                beaconManager.bind(this);
                LoadBeacons();
                handler.post(mainRun);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LoadOutdoorFacilities();
        loadRoutes();
    }

    /**
     * Becomes true after the first indoor prompt. From then on a new prompt also needs
     * indoorReminderCounter to reach 0.
     */
    private boolean indoorReminder = false;
    /**
     * Counts MCD_Beacon_Manager cycles, about 1.1 s each. It is set to 60 when a prompt shows and
     * on every resume, so after a prompt the next one waits about 66 s of resumed time without an
     * open dialog.
     */
    private int indoorReminderCounter = 0;
    private boolean isFirstTimeInit = false;
    /**
     * Non-null while a prompt is open. This blocks a second prompt and pauses the countdown; both
     * prompt buttons set it back to null.
     */
    private Dialog indoorDialog = null;
    /**
     * Passed to updateTrustValues as isLocked. Nothing in this class changes it, so the unlocked
     * gains and penalties apply.
     */
    private static boolean isAccLocked = false;
    /**
     * Created with the activity on the main thread, so the runnables it posts run on the main
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Replaced with a fresh set by each ranging callback. MCD_Beacon_Manager reads whatever set is
     * current.
     */
    private Collection<Beacon> AllBeacons = new HashSet<Beacon>();

    /**
     * One beacon cycle. It picks a distance cutoff for the device model, matches each ranged
     * beacon to an s_mapBeacon entry by major and minor, and updates that entry's rolling
     * distance. It then picks the closest indoor beacon, which has major 60 or 62 to 200, updates
     * trust values and may prompt for the indoor map. The reminder countdown runs even when
     * nothing was ranged.
     */
    public void MCD_Beacon_Manager() {

        List<Beacon> validBeaconList = new ArrayList<Beacon>();
        List<Beacon> validBeaconListSmall = new ArrayList<Beacon>();

        // With no ranged beacons the whole cycle is skipped except the countdown.
        if (AllBeacons.size() > 0) {
            // shortestDistance only tracks the other beacon group and starts at 3.5.
            // compensate_mcd_security is the cutoff an indoor beacon must beat to be picked as
            // closest, and it starts at 8.
            float shortestDistance = 3.5f;
            float compensate_mcd_security = 8f;

            Log.d("Model", "---" + Build.MODEL + "----");
            // per-device distance threshold for the indoor beacons
            if ("HTC One_E8".equals(Build.MODEL)) {
                // keeps the default threshold
            } else if ("SM-N910G".equals(Build.MODEL) || "Nexus 5".equals(Build.MODEL)) {
                // Cutoffs are chosen by exact Build.MODEL text. Two listed models keep 8.0, one
                // also lowers shortestDistance to 1, and any model not listed gets 7.0.
                compensate_mcd_security = 9f;
            } else if ("SM-N9005".equals(Build.MODEL) || "SM-G9350".equals(Build.MODEL)) {
                compensate_mcd_security = 7.5f;
            } else if ("Nexus 5X".equals(Build.MODEL)) {
                compensate_mcd_security = 6.8f;
            } else if ("SM-N9500".equals(Build.MODEL) || "SM-G9550".equals(Build.MODEL) || "SM-G9006V".equals(Build.MODEL)) {
                compensate_mcd_security = 7.5f;
            } else if ("SM-C9000".equals(Build.MODEL)) {
                // keeps the default threshold
            } else if ("SM-G9500".equals(Build.MODEL)) {
                compensate_mcd_security = 7.5f;
            } else if ("LG-D802".equals(Build.MODEL) || "CHM-U01".equals(Build.MODEL)) {
                compensate_mcd_security = 7.0f;
            } else if ("HUAWEI RIO-UL00".equals(Build.MODEL)) {
                compensate_mcd_security = 7.5f;
            } else if ("D6683".equals(Build.MODEL)) {
                compensate_mcd_security = 7.5f;
                shortestDistance = 1f;
            } else if ("LG-H818".equals(Build.MODEL)) {
                compensate_mcd_security = 6.5f;
            } else {
                compensate_mcd_security = 7.0f;
            }

            // Each ranged beacon updates at most one entry, because every branch breaks after the
            // first major and minor match.
            for (Beacon beacon1 : AllBeacons) {
                for (int k = 0; k < s_mapBeacon.size(); k++) {
                    if (beacon1.getId2().toInt() == s_mapBeacon.get(k).node_major && beacon1.getId3().toInt() == s_mapBeacon.get(k).node_minor) {
                        // Major 61 and majors 1 to 59 use the library's getDistance. A reading of
                        // -1 is skipped. Only readings under 15 count as valid, but the alive
                        // timer and rolling list are updated either way.
                        if (s_mapBeacon.get(k).node_major == 61 || (s_mapBeacon.get(k).node_major >= 1 && s_mapBeacon.get(k).node_major <= 59)) {
                            if (beacon1.getDistance() != -1) {
                                float s_dist = 0;
                                // Keeps only the 4 newest readings and averages them. For example,
                                // [2,3,4,5] with a new 6 becomes [3,4,5,6], so the distance is
                                // 4.5. While fewer than 4 exist, the average uses however many
                                // there are.
                                if (s_mapBeacon.get(k).distanceList.size() >= 4) {
                                    s_mapBeacon.get(k).distanceList.remove(0);
                                    s_mapBeacon.get(k).distanceList.add((float) beacon1.getDistance());
                                } else {
                                    s_mapBeacon.get(k).distanceList.add((float) beacon1.getDistance());
                                }

                                for (float a : s_mapBeacon.get(k).distanceList) {
                                    s_dist = s_dist + a;
                                }
                                s_mapBeacon.get(k).distance = s_dist / s_mapBeacon.get(k).distanceList.size();
                                s_mapBeacon.get(k).timer = 2000; // set the alive counter
                                if (beacon1.getDistance() < 15) {
                                    validBeaconList.add(beacon1);
                                }
                            }
                            break;

                        } else if (s_mapBeacon.get(k).node_major <= 200 && s_mapBeacon.get(k).node_major > 0) {
                            // The indoor majors compute distance from the entry's node_txpower and
                            // the negated RSSI, through calculateAccuracy.
                            double accuracy = calculateAccuracy(s_mapBeacon.get(k).node_txpower, -beacon1.getRssi());
                            Log.d("beacon.accuracy", s_mapBeacon.get(k).node_major + "," + s_mapBeacon.get(k).node_minor + ":" + accuracy);
                            // -1 means unknown, as when the RSSI is 0, and such readings leave the
                            // smoothed distance unchanged.
                            if (accuracy != -1) {
                                float s_dist = 0;
                                if (s_mapBeacon.get(k).distanceList.size() >= 4) {
                                    s_mapBeacon.get(k).distanceList.remove(0);
                                    s_mapBeacon.get(k).distanceList.add((float) accuracy);
                                } else {
                                    s_mapBeacon.get(k).distanceList.add((float) accuracy);
                                }
                                for (float a : s_mapBeacon.get(k).distanceList) {
                                    s_dist = s_dist + a;
                                }
                                s_mapBeacon.get(k).distance = s_dist / s_mapBeacon.get(k).distanceList.size();
                                s_mapBeacon.get(k).timer = 2000; // set the alive counter
                                validBeaconList.add(beacon1);
                            }
                            validBeaconListSmall.add(beacon1);// added even if the accuracy is unknown
                            break;
                        }
                        // A matched beacon whose major falls outside both ranges is ignored.
                        break;
                    }
                }
            }
            // Picks the closest indoor beacon. A beacon counts only when its smoothed distance
            // changed since the last cycle; an unchanged value marks it isNoData, and stale
            // beacons are left out of the bonus step in updateTrustValues.
            boolean closestFound = false;
            for (mapBeacon mbeacon : s_mapBeacon) {
                if (mbeacon.node_major == 60 || (mbeacon.node_major >= 62 && mbeacon.node_major <= 200)) {
                    Log.d("beacon.detail", mbeacon.node_major + "," + mbeacon.node_minor + ":" + mbeacon.distance);
                    // A stored distance of -1 marks no reading; it is treated as no data.
                    if (mbeacon.distance != -1) {
                        if (mbeacon.previousDistance != mbeacon.distance) { // has new beacon data
                            mbeacon.previousDistance = mbeacon.distance;
                            mbeacon.isNoData = false;

                            // A beacon is picked when it is nearer than the running cutoff. It is
                            // also picked at any distance when none has been picked yet, a prompt
                            // is allowed and its major is not 92. Each pick lowers the cutoff to
                            // its distance, so later picks must be nearer. With cutoff 7.0 and
                            // beacons seen at 5.2 then 3.1, both are picked and 3.1 ends as
                            // closest.
                            if ((mbeacon.distance < compensate_mcd_security && mbeacon.distance != -1)
                                    || (!closestFound && (!indoorReminder || (!isFirstTimeInit && indoorReminderCounter <= 0)) && mbeacon.node_major != 92)) {
                                compensate_mcd_security = mbeacon.distance;
                                closestFound = true;
                                // currentBeacon is only initialised here; after that it changes
                                // only when a beacon's trust reaches 100.
                                if (this.currentBeacon == null) {
                                    currentBeacon = mbeacon;
                                }
                                closestBeacon = mbeacon;
                            }
                        } else {
                            mbeacon.isNoData = true; // no new beacon data
                        }
                    } else {
                        mbeacon.isNoData = true; // has no data
                    }
                } else {
                    // Non-indoor beacons only lower shortestDistance when they have fresh data;
                    // they never become closest or current.
                    if (mbeacon.distance != -1) {
                        Log.d("mmgs.mmgs", "beacon: " + mbeacon.node_minor + " " + mbeacon.distance);
                        if (mbeacon.previousDistance != mbeacon.distance) {
                            mbeacon.previousDistance = mbeacon.distance;
                            if (mbeacon.distance < shortestDistance && mbeacon.distance != -1)
                                shortestDistance = mbeacon.distance;
                        } else {
                            mbeacon.isNoData = true;
                        }
                    } else {
                        mbeacon.isNoData = true;
                    }
                }
            }

            // update the TrustValue
            if (currentBeacon != null) {
                // Runs once currentBeacon exists, using the minor of the beacon picked as closest.
                updateTrustValues(closestBeacon.node_minor, isAccLocked);
            }
            // a trusted indoor beacon offers the switch to the indoor map
            for (mapBeacon mbeacon : s_mapBeacon) {
                // The first indoor beacon at trust 100 or more becomes current, and all trust
                // values drop to 0, so the next switch must build up again. Unlocked, a closest
                // beacon in the circle gains 70 per cycle and is never penalised, so it crosses
                // 100 on its second cycle, about 2.2 s.
                if ((mbeacon.node_major == 60 || (mbeacon.node_major >= 62 && mbeacon.node_major <= 200)) && mbeacon.TrustValue >= 100.0f) {
                    currentBeacon = mbeacon;
                    resetAllTrustValues();
                    // Without an open dialog, a prompt is shown the first time, or once the
                    // countdown has run out. The loop breaks after the first qualifying beacon
                    // either way.
                    if (indoorDialog == null && (!indoorReminder || (!isFirstTimeInit && indoorReminderCounter <= 0))) {
                        // The cycle may run off the main thread, since onResume starts mainRun on
                        // a new Thread, so the dialog and map calls are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Set on the UI thread when the prompt is built. They block
                                // further prompts until 60 cycles are counted.
                                isFirstTimeInit = false;
                                indoorReminder = true;
                                indoorReminderCounter = 60;

                                final String[] reminderTitle = new String[]{"System Reminder", "系統提示", "系统提示"};
                                final String[] reminderMessage = new String[]{
                                        "You are entering the indoor area, you may switch to the indoor map by tapping \"OK\" or the button in the bottom-right corner",
                                        "系統偵測到您準備進入室內，可以點擊確定按鈕或右下角按鈕切換到室內地圖。",
                                        "系统侦测到您准备进入室内，可以点击确定按钮或右下角按钮切换到室内地图。"};
                                // The same fragment choice as createMapLayout, so the map that
                                // exists shows the indoor button.
                                if (!forceBaidu && AppHelper.getInstance(OutdoorMap.this).isGMSExist()) {
                                    mapview.setIndoorButtonVisible(true);
                                    // Opens IndoorMap with the first entry of the museum's
                                    // "tours", and its tour_id, taken from the cached museum
                                    // details.
                                    mapview.setIndoorButtonOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // tab indoor map
                                            android.content.Intent directory = new android.content.Intent(OutdoorMap.this, IndoorMap.class);

                                            ArrayList<JSONObject> tsArr = new ArrayList<JSONObject>();

                                            try {
                                                JSONArray tours = JsonStore.getInstance().getMuseumDetailsJson().getJSONArray("tours");
                                                tsArr.add((JSONObject) tours.get(0));

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            directory.putExtra("tour", tsArr.get(0).toString());
                                            try {
                                                directory.putExtra("tourid", tsArr.get(0).getInt("tour_id"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            startActivity(directory);
                                        }
                                    });
                                    // The listener passed to showPrompt does nothing; the dialog's
                                    // own btn_cancel and btn views are given listeners right
                                    // after.
                                    indoorDialog = AlertDialogHelper.getInstance(OutdoorMap.this).showPrompt(reminderTitle, reminderMessage, new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // nothing
                                        }
                                    });
                                    // Cancel only closes the prompt; clearing indoorDialog lets
                                    // the countdown resume.
                                    Button cancel = (Button) indoorDialog.findViewById(R.id.btn_cancel);
                                    cancel.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            indoorDialog.dismiss();
                                            indoorDialog = null;
                                        }
                                    });
                                    // OK closes the prompt and follows the same path as tapping
                                    // the map's indoor button.
                                    Button ok = (Button) indoorDialog.findViewById(R.id.btn);
                                    ok.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            indoorDialog.dismiss();
                                            indoorDialog = null;
                                            mapview.clickIndoorButton();
                                        }
                                    });
                                } else {
                                    // Same wiring as the branch above, for MapviewBaidu.
                                    mapviewbd.setIndoorButtonVisible(true);
                                    mapviewbd.setIndoorButtonOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // tab indoor map
                                            android.content.Intent directory = new android.content.Intent(OutdoorMap.this, IndoorMap.class);

                                            ArrayList<JSONObject> tsArr = new ArrayList<JSONObject>();

                                            try {
                                                JSONArray tours = JsonStore.getInstance().getMuseumDetailsJson().getJSONArray("tours");
                                                tsArr.add((JSONObject) tours.get(0));

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            directory.putExtra("tour", tsArr.get(0).toString());
                                            try {
                                                directory.putExtra("tourid", tsArr.get(0).getInt("tour_id"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            startActivity(directory);
                                        }
                                    });
                                    indoorDialog = AlertDialogHelper.getInstance(OutdoorMap.this).showPrompt(reminderTitle, reminderMessage, new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // nothing
                                        }
                                    });
                                    Button cancel = (Button) indoorDialog.findViewById(R.id.btn_cancel);
                                    cancel.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            indoorDialog.dismiss();
                                            indoorDialog = null;
                                        }
                                    });
                                    Button ok = (Button) indoorDialog.findViewById(R.id.btn);
                                    ok.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            indoorDialog.dismiss();
                                            indoorDialog = null;
                                            mapviewbd.clickIndoorButton();
                                        }
                                    });
                                }
                            }
                        });
                    }
                    break;
                }
            }
        }

        Log.d("currentBeacon", currentBeacon == null?"null":currentBeacon.toString());
        // Counts down only when no prompt is open and the activity is at least RESUMED, so time
        // spent in the background does not shorten the wait.
        if (indoorDialog == null &&  indoorReminderCounter > 0 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            indoorReminderCounter--;
        }
    }


    /**
     * Builds a mapBeacon for each entry of the museum's "beacons" and appends it; a second call
     * would add every beacon again.
     */
    public void LoadBeacons() throws JSONException {
        JSONArray b =  JsonStore.getInstance().getMuseumDetailsJson().getJSONArray("beacons");
        for(int a=0;a<b.length();a++){
            mapBeacon mapbeacon = new mapBeacon(this,b.getJSONObject(a));
            s_mapBeacon.add(mapbeacon);
        }
    }

    /**
     * Loop that re-posts itself every 100 ms while getMuseum is 12. For any other museum it
     * returns without re-posting, which ends the loop. Its counter lives in the runnable, so it
     * survives pause and resume.
     */
    private final Runnable mainRun = new Runnable() {
        int timer = 0;
        int community_timer = 0;
        mapBeacon lastCurrentBeacon = null;

        public void run() {
            if (AppHelper.getInstance(OutdoorMap.this).getMuseum() == 12) { // only for MCD
                if (timer < 10) { // beacons are processed about once a second
                    timer++;
                } else {
                    MCD_Beacon_Manager();
                    timer = 0;
                }
                // Ten ticks only count up and the eleventh runs the cycle, so it runs every 11 ×
                // 100 ms ≈ 1.1 s.
                handler.postDelayed(this, 100);
            }
        }
    };


    /**
     * Runs once the beacon service is bound, after bind in onCreate or onResume. Old notifiers are
     * removed first, so rebinding does not add a second listener.
     */
    @Override
    public void onBeaconServiceConnect() {
        beaconManager.removeAllRangeNotifiers();
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Assigning a new set, instead of changing the old one, leaves any set
                // MCD_Beacon_Manager is iterating untouched.
                AllBeacons = new HashSet<Beacon>(beacons);
                Log.d("beacon", "" + beacons.size());
            }
        });

        try {
            // A Region with null identifiers matches every beacon the parser recognises.
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop, then unbinds and clears beaconManager, so onResume creates and binds a
        // new one.
        if (AppHelper.getInstance(this).isHybridMuseum()) {
            handler.removeCallbacks(mainRun);
        }
        if(beaconManager != null) {
            beaconManager.unbind(this);
            beaconManager = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds whenever beaconManager is null, as after every onPause.
        if (beaconManager == null) {
            beaconManager = BeaconManager.getInstanceForApplication(this);
            beaconManager.getBeaconParsers().add(new BeaconParser()
                    .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
            beaconManager.bind(this);
        }
        // removeCallbacks drops any pending post, including the one from onCreate, so only one
        // loop runs. The first run happens on the new Thread; later runs are posted to handler.
        if (AppHelper.getInstance(this).isHybridMuseum()) {
            handler.removeCallbacks(mainRun);
            (new Thread(mainRun)).start();
        }
        // Restarts the 60-cycle wait on every resume; it only delays prompts after the first one
        // has been shown.
        indoorReminderCounter = 60;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if onPause has not already done so.
        if(beaconManager != null) beaconManager.unbind(this);
        handler.removeCallbacks(mainRun);
    }

    /**
     * Estimates distance from txPower and an RSSI value. ratio = rssi / txPower. Below 1 it
     * returns ratio to the 10th power; otherwise it returns 0.89976 · ratio^7.7095 + 0.111. For
     * example, rssi -50 with txPower -59 gives ratio 0.847 and ≈ 0.19, and rssi -70 gives ratio
     * 1.186 and ≈ 3.46. The ratio is cast to float before pow.
     */
    static double calculateAccuracy(int txPower, double rssi) {
        // An RSSI of 0 means no reading; -1 tells callers to skip it.
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow((float) ratio, 10);
        } else {
            double accuracy = (0.89976) * Math.pow((float) ratio, 7.7095) + 0.111;
            return accuracy;
        }
    }

    //  Update the TrustValue of each beacon according to closest beacon and positon.
    //  Beacon will get confidence if the user move nearer to certain beacon, and also user
    //  will get confidence in certain beacon if he move nearer to the beacon.
    public void updateTrustValues(int lastBeacon, boolean isLocked) {

        // Three passes. The closest beacon gains trust; indoor beacons with fresh distances under
        // 1.75 earn a bonus; and every other indoor beacon with a known distance loses trust, with
        // penalties floored at 0. The closest beacon counts as in the circle when its minor is
        // currentBeacon's own or one of its node_nminor. An empty node_nminor leaves it outside,
        // because the own-minor test sits inside that loop.
        boolean isInCircle = false;
        for (int i : currentBeacon.node_nminor) {
            if (lastBeacon == i || lastBeacon == currentBeacon.node_minor) {
                isInCircle = true;
                break;
            }
        }

        // Only closestBeacon gets this layer gain.
        if (isInCircle) {
            if (isLocked) {
                if (currentBeacon.distance >= distanceThreshold)
                    closestBeacon.TrustValue += (Layer1_TrustValue / L1_LockFactor) * 1.5f;
                else
                    closestBeacon.TrustValue += Layer1_TrustValue / L1_LockFactor;
            } else {
                // Unlocked in-circle gain: the full 70, with no far-distance boost.
                closestBeacon.TrustValue += Layer1_TrustValue;
            }
        } else {
            if (isLocked) {
                if (currentBeacon.distance >= distanceThreshold)
                    closestBeacon.TrustValue += (Layer2_TrustValue / L2_LockFactor) * 1.5f;
                else
                    closestBeacon.TrustValue += Layer2_TrustValue / L2_LockFactor;
            } else {
                // Unlocked out-of-circle gain: 20, raised to 20 × 1.5 = 30 when currentBeacon is
                // at or beyond 3.5.
                if (currentBeacon.distance >= distanceThreshold)
                    closestBeacon.TrustValue += Layer2_TrustValue * fastRecoverScale;
                else
                    closestBeacon.TrustValue += Layer2_TrustValue;
            }
        }

        for (mapBeacon mbeacon : s_mapBeacon) {
            if (!(mbeacon.node_major == 60 || (mbeacon.node_major >= 62 && mbeacon.node_major <= 200))) {
                continue;
            }
            // Bonus only for indoor beacons with a fresh, non-negative smoothed distance.
            if (mbeacon.distance == -1) continue;
            if (mbeacon.isNoData) continue;
            if (mbeacon.distance < 0) continue; // invalid distance

            // additional points if the user is near the beacon
            if (mbeacon.distance < 0.5) {
                // Under 0.5 the bonus is 15 unlocked and 5 locked. When currentBeacon is far,
                // these become 15 × 1.5 × 0.8 = 18 and 7.5.
                if (isLocked) {
                    if (currentBeacon.distance >= distanceThreshold)
                        mbeacon.TrustValue +=
                                ((maxAdditionalTrustValue) / 3.0f) * 1.5f;
                    else
                        mbeacon.TrustValue += (maxAdditionalTrustValue) / 3.0f;
                } else {
                    if (currentBeacon.distance >= distanceThreshold)
                        mbeacon.TrustValue += (maxAdditionalTrustValue) * fastRecoverScale * 0.8f;
                    else
                        mbeacon.TrustValue += (maxAdditionalTrustValue);
                }
                // Records the base maximum 15, not the amount actually added on this path.
                mbeacon.debugAdditionalValue = ((maxAdditionalTrustValue));
            } else if (mbeacon.distance < distanceThreshold / 2.0f) {
                // From 0.5 up to 1.75 the bonus is 15·d³ with d = (3.5 − distance) / 3. At 1.0, d
                // ≈ 0.833 and the bonus ≈ 8.7; at 1.7, d = 0.6 and the bonus ≈ 3.2. Locked, it is
                // a third of that.
                double d = (float) ((distanceThreshold - mbeacon.distance) / (distanceThreshold - 0.5));
                mbeacon.debugAdditionalValue = (float) ((maxAdditionalTrustValue) * Math.pow(d, 3.0f));
                if (isLocked) {
                    if (currentBeacon.distance >= distanceThreshold)
                        mbeacon.TrustValue += ((maxAdditionalTrustValue) * Math.pow(d, 3.0f) / 3.0f) * 1.5f;
                    else
                        mbeacon.TrustValue += ((maxAdditionalTrustValue) * Math.pow(d, 3.0f) / 3.0f);
                } else {
                    if (currentBeacon.distance >= distanceThreshold)
                        mbeacon.TrustValue += (maxAdditionalTrustValue) * Math.pow(d, 3.0f) * fastRecoverScale * 0.8f;
                    else
                        mbeacon.TrustValue += ((maxAdditionalTrustValue) * Math.pow(d, 3.0f));
                }
            }


        }

        // Penalises every indoor beacon with a known distance except the closest one. Unlike the
        // bonus pass, stale beacons are still penalised.
        for (mapBeacon mbeacon : s_mapBeacon) {
            if (!(mbeacon.node_major == 60 || (mbeacon.node_major >= 62 && mbeacon.node_major <= 200))) {
                continue;
            }
            if (mbeacon.distance == -1) continue;
            if (mbeacon.node_minor == lastBeacon) continue;


            // Here the circle test uses only currentBeacon's neighbour list, not its own minor.
            isInCircle = false;
            for (int i : currentBeacon.node_nminor) {
                if (mbeacon.node_minor == i) {
                    isInCircle = true;
                    break;
                }
            }

            float layer1Negative, layer2Negative; // penalties for beacons inside and outside the circle
            // Locked and far: -50/10/1.5 ≈ -3.33 and -30/4/1.5 = -5. Locked and near: -5 and -7.5.
            // Unlocked and far: -50/1.5 ≈ -33.3 and -30/1.5 = -20. Unlocked and near: -50 and -30.
            if (isLocked) {
                if (currentBeacon.distance >= distanceThreshold) {
                    layer1Negative = ((float) Layer1_NegativeTrustValue) / L1_LockFactor / 1.5f;
                    layer2Negative = ((float) Layer2_NegativeTrustValue) / L2_LockFactor / 1.5f;
                } else {
                    layer1Negative = ((float) Layer1_NegativeTrustValue) / L1_LockFactor;
                    layer2Negative = ((float) Layer2_NegativeTrustValue) / L2_LockFactor;
                }
            } else {
                if (currentBeacon.distance >= distanceThreshold) {
                    layer1Negative = ((float) Layer1_NegativeTrustValue) / fastRecoverScale;
                    layer2Negative = ((float) Layer2_NegativeTrustValue) / fastRecoverScale;
                } else {
                    layer1Negative = (float) Layer1_NegativeTrustValue;
                    layer2Negative = (float) Layer2_NegativeTrustValue;
                }
            }

            // Full penalty beyond 3.5 and half penalty beyond 1.75. At 1.75 or nearer there is no
            // penalty.
            if (mbeacon.distance > distanceThreshold) {
                if (isInCircle) {
                    // A value too small to absorb the penalty drops to 0 instead of going
                    // negative. Unlocked, near and in the circle, trust 40 becomes 0, while trust
                    // 60 becomes 10.
                    if (mbeacon.TrustValue >= -layer1Negative) {
                        mbeacon.debugMinusValue = layer1Negative;
                        mbeacon.TrustValue += layer1Negative;
                    } else {
                        mbeacon.debugMinusValue = 0;
                        mbeacon.TrustValue = 0;
                    }

                } else {
                    if (mbeacon.TrustValue >= -layer2Negative) {
                        mbeacon.debugMinusValue = layer2Negative;
                        mbeacon.TrustValue += layer2Negative;
                    } else {
                        mbeacon.debugMinusValue = 0;
                        mbeacon.TrustValue = 0;
                    }
                }
            } else if (mbeacon.distance > distanceThreshold / 2.0f) {
                // The half band for a beacon in the circle: unlocked and near, -25 per cycle.
                if (isInCircle) {
                    if (mbeacon.TrustValue >= -layer1Negative / 2.0f) {
                        mbeacon.debugMinusValue = layer1Negative / 2.0f;
                        mbeacon.TrustValue += layer1Negative / 2.0f;
                    } else {
                        mbeacon.debugMinusValue = 0;
                        mbeacon.TrustValue = 0;
                    }
                } else {
                    // The half band outside the circle: unlocked and near, -15 per cycle.
                    if (mbeacon.TrustValue >= -layer2Negative / 2.0f) {
                        mbeacon.debugMinusValue = layer2Negative / 2.0f;
                        mbeacon.TrustValue += layer2Negative / 2.0f;
                    } else {
                        mbeacon.debugMinusValue = 0;
                        mbeacon.TrustValue = 0;
                    }
                }
            }
        }
    }

    /**
     * Zeroes every entry, indoor or not, after currentBeacon switches, so the next switch starts
     * from nothing.
     */
    private void resetAllTrustValues() {
        for (mapBeacon mbeacon : s_mapBeacon) {
            mbeacon.TrustValue = 0;
        }
    }

    /**
     * Layout id that BaseActivity uses for this screen.
     */
    @Override
    protected int getResourceLayoutId() {
        return R.layout.dialog_outdoormap;
    }
}
