/*
 * Shows indoor floor maps with exhibit pins, facility icons, beacons and an optional tour route,
 * and tracks the visitor's position by beacon ranging. Museum details come from a shared JSON
 * store; when that store is empty, they are fetched on a worker thread and handed back through a
 * Handler. loadMap builds one Navigation per floor and attaches each item to the floor whose id it
 * names. It then starts ranging if any beacon was placed and shows the first floor or the target
 * exhibit's floor. Ranging moves the visitor marker to the nearest known beacon and warns when the
 * visitor leaves the tour route.
 */
package com.briravio.mmgs.revamp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.briravio.mmgs.Facilities;
import com.briravio.mmgs.Navigation;
import com.briravio.mmgs.R;
import com.briravio.mmgs.Tour;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.revamp.bean.ExhibitBean;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.revamp.ui.Pin;
import com.briravio.mmgs.revamp.utility.RestConnector;
import com.briravio.mmgs.ui.mapBeacon;
import com.briravio.mmgs.ui.mapPin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class IndoorMap extends BaseActivity implements BeaconConsumer {

    RadioGroup floor_group;
    FrameLayout floor_container;
    /**
     * Holds one entry per floor, in the floors array order; tour paths are matched to floors by
     * this index.
     */
    ArrayList<Navigation> navigations = new ArrayList<Navigation>();
    ArrayList<ExhibitBean> exhibits = new ArrayList<ExhibitBean>();
    String targetspot;
    String tourJson;
    Tour tour;
    /**
     * Only beacons placed on a known floor are kept, and ranged beacons are matched only against
     * this list.
     */
    ArrayList<mapBeacon> s_mapBeacon = new ArrayList<mapBeacon>();
    /**
     * Holds the previous update's out-of-route state, so the warning fires only when the visitor
     * moves from on-route to off-route.
     */
    boolean outOfRoute = false;
    private BeaconManager beaconManager;

    private RestConnector restConnector;
    protected ExecutorService threadPool = Executors.newCachedThreadPool();

    public IndoorMap() {
        super("Navigation", "導航", "导航");
    }

    /**
     * The Handler is built while the activity is constructed, so it uses that thread's looper and
     * its callback runs where views can be changed.
     */
    final Handler MuseumDetailsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String json = msg.getData().getString("json");
            try {
                JsonStore.getInstance().setMuseumDetailsJson(new JSONObject(json));
                loadMap();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restConnector = RestConnector.getInstance();
        Intent intent = getIntent();
        targetspot = intent.getStringExtra("targetspot");
        tourJson = intent.getStringExtra("tour");

        floor_group = findViewById(R.id.floor_group);
        floor_container = findViewById(R.id.floor_container);
        // Makes only the checked floor visible; INVISIBLE keeps the hidden floors in the layout at
        // their size.
        floor_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (Navigation navigation : navigations) {
                    if (navigation.navigation_floor_btn.getId() == checkedId) {
                        navigation.floor_map.setVisibility(View.VISIBLE);
                    } else {
                        navigation.floor_map.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Because the store is shared, later openings reuse details that were already fetched.
        if (JsonStore.getInstance().getMuseumDetailsJson() == null) {
            loadMuseumDetails();
        } else {
            try {
                loadMap();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadMuseumDetails() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    restConnector.setEndpoint(getDomain());
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("json", restConnector.get("getMuseumDetails"));
                    msg.setData(b);
                    // On any failure no message is sent, so loadMap never runs and no floors
                    // appear.
                    MuseumDetailsHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadMap() throws JSONException {
        JSONObject museumDetailsJson = JsonStore.getInstance().getMuseumDetailsJson();

        JSONArray floors = museumDetailsJson.getJSONArray("floors");
        for (int i = 0; i < floors.length(); i++) {
            Navigation navigation = new Navigation(this, floors.getJSONObject(i));
            navigations.add(navigation);
            floor_group.addView(navigation.navigation_floor_btn);
            // Every floor starts hidden; the floor_group.check call at the end reveals one.
            navigation.floor_map.setVisibility(View.INVISIBLE);
            floor_container.addView(navigation.floor_map);
        }

        JSONArray beacons = museumDetailsJson.getJSONArray("beacons");
        for (int i = 0; i < beacons.length(); i++) {
            mapBeacon mapbeacon = new mapBeacon(this, beacons.getJSONObject(i));
            // Beacons naming a floor id that is not in floors are dropped.
            Navigation navigation = getNavigation(mapbeacon.floor_id);
            if (navigation != null) {
                mapbeacon.IV_map = navigation.navigation_map_image;
                navigation.all_beacon.addView(mapbeacon);
                s_mapBeacon.add(mapbeacon);
            }
        }
        // Ranging starts only when at least one beacon is placed; bind leads to
        // onBeaconServiceConnect.
        if (s_mapBeacon.size() > 0) {
            beaconManager = BeaconManager.getInstanceForApplication(this);
            // The ranging code below reads identifiers 2 and 3 from beacons parsed with this
            // layout.
            beaconManager.getBeaconParsers().add(new BeaconParser()
                    .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
            beaconManager.bind(this);
        }

        JSONArray exhibitArray = museumDetailsJson.getJSONArray("exhibits");
        for (int i = 0; i < exhibitArray.length(); i++) {
            ExhibitBean exhibitBean = new ExhibitBean(exhibitArray.getJSONObject(i).toString());
            exhibits.add(exhibitBean);
            Navigation navigation = getNavigation(exhibitBean.getFloor_id());
            // Exhibits with x or y equal to 0 get no pin, but still join exhibits for target and
            // tour lookup.
            if (navigation != null && exhibitBean.getExhibit_x() != 0 && exhibitBean.getExhibit_y() != 0) {
                Pin pin = new Pin(this, navigation.navigation_map_image, exhibitBean.getExhibit_x(), exhibitBean.getExhibit_y());
                // The exhibit id must be a numeric string, or parseInt throws and the rest of
                // loadMap is skipped.
                pin.exhibitId = Integer.parseInt(exhibitBean.getExhibit_id());
                navigation.all_pin.addView(pin);
            }
        }

        JSONArray facilityArray = museumDetailsJson.getJSONArray("facilities");
        for (int i = 0; i < facilityArray.length(); i++) {
            Navigation navigation = getNavigation(facilityArray.getJSONObject(i).getString("floor_id"));
            if (navigation != null) {
                Facilities fa = new Facilities(this, facilityArray.getJSONObject(i));
                fa.s_navigation = navigation;
                navigation.facilities.addView(fa.facilities_icon);
            }
        }

        if (tourJson != null) {
            tour = new Tour(this, new JSONObject(tourJson), navigations);
            for (int i = 0; i < navigations.size(); i++) {
                // tourPath is indexed by floor position, so it needs an entry for each floor;
                // inserting at 0 draws the path beneath the pins added after it.
                navigations.get(i).tour.addView(tour.tourPath.get(i), 0);
                for (mapPin pin : tour.L_map_pin) {
                    ExhibitBean exhibitBean = getExhibit(pin.tour_exhibit_id);
                    // A tour pin is added only on the floor its own floor id names, and only when
                    // its exhibit exists.
                    if (exhibitBean != null && pin.tour_exhibit_floor_id.equals(navigations.get(i).floor_id)) {
                        pin.s_Exhibit = exhibitBean;
                        pin.setMap_pin();
                        navigations.get(i).tour.addView(pin.map_pin);
                    }
                }
            }
        }

        // When there are no floors, nothing is checked and no map is shown.
        if (navigations.size() > 0) {
            Navigation shown = navigations.get(0);
            ExhibitBean target = getExhibit(targetspot);
            if (target != null && getNavigation(target.getFloor_id()) != null) {
                shown = getNavigation(target.getFloor_id());
                moveToTarget(shown, target);
            }
            // Checking the button fires the listener set in onCreate, which makes this floor
            // visible.
            floor_group.check(shown.navigation_floor_btn.getId());
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        beaconManager.removeAllRangeNotifiers();
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Picks the known beacon with the smallest reported distance and skips readings of
                // -1. For example, matches at 3.2 and 1.5 choose the 1.5 one.
                mapBeacon nearest = null;
                double shortest = Double.MAX_VALUE;
                for (Beacon beacon : beacons) {
                    for (mapBeacon mbeacon : s_mapBeacon) {
                        if (beacon.getId2().toInt() == mbeacon.node_major && beacon.getId3().toInt() == mbeacon.node_minor
                                && beacon.getDistance() != -1 && beacon.getDistance() < shortest) {
                            nearest = mbeacon;
                            shortest = beacon.getDistance();
                        }
                    }
                }
                if (nearest != null) {
                    final mapBeacon visitor = nearest;
                    // The view update is posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showVisitor(visitor);
                        }
                    });
                }
            }
        });

        try {
            // A region with all identifiers null matches every beacon; the notifier filters
            // against s_mapBeacon.
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void showVisitor(mapBeacon visitor) {
        for (Navigation navigation : navigations) {
            if (navigation.floor_id.equals(visitor.floor_id)) {
                // Shifts the marker up and left by 20 dp. For example, a beacon at (300, 500) with
                // 20 dp equal to 60 px places the marker at (240, 440).
                navigation.user_pos.setTranslationX(visitor.posX - UsefulScript.dpToPx(20));
                navigation.user_pos.setTranslationY(visitor.posY - UsefulScript.dpToPx(20));
                navigation.user_pos.setVisibility(View.VISIBLE);
            } else {
                navigation.user_pos.setVisibility(View.INVISIBLE);
            }
        }
        if (tour != null) {
            boolean out = tour.isOutOfRoute(visitor, true);
            // The toast appears only on the change from on-route to off-route, not on every
            // update.
            if (out && !outOfRoute) {
                Toast.makeText(this, t(new String[]{"You have left the route", "您已偏離路線", "您已偏离路线"}), Toast.LENGTH_LONG).show();
            }
            outOfRoute = out;
        }
    }

    private void moveToTarget(final Navigation navigation, final ExhibitBean target) {
        navigation.navigation_map_image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Checks before each draw until navigation.scaleX is nonzero, then applies the
                // move once and removes itself. For example, a scaleX of 0.5 with exhibit x 400
                // gives 200.
                if (navigation.scaleX != 0) {
                    navigation.floor_map.setScaleAndTranslation(navigation.scaleX * target.getExhibit_x(), navigation.scaleY * target.getExhibit_y());
                    navigation.navigation_map_image.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets every draw go ahead while the listener waits.
                return true;
            }
        });
    }

    /**
     * Linear search by floor id; returns the first match, or null when none matches.
     */
    private Navigation getNavigation(String floor_id) {
        for (Navigation navigation : navigations) {
            if (navigation.floor_id.equals(floor_id)) {
                return navigation;
            }
        }
        return null;
    }

    /**
     * Linear search by exhibit id; returns null when none matches or when exhibit_id is null.
     */
    private ExhibitBean getExhibit(String exhibit_id) {
        for (ExhibitBean exhibitBean : exhibits) {
            if (exhibitBean.getExhibit_id().equals(exhibit_id)) {
                return exhibitBean;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each step runs only when its object was created in loadMap.
        if (tour != null) tour.t1.shutdown();
        if (beaconManager != null) beaconManager.unbind(this);
    }

    @Override
    protected int getResourceLayoutId() {
        return R.layout.activity_indoor_map;
    }
}
