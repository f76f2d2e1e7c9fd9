/*
 * Builds one guided tour from a JSON record and can place its route on floor maps and check
 * whether a beacon position is still on that route. The constructor reads the exhibit fields, the
 * ordered tour path and the optional tour exhibit pins, then creates one TourPath per Navigation
 * map. Each TourPath waits, through a pre-draw listener, until its map has been scaled; it then
 * copies the matching map point coordinates into the path entries and the pins. isOutOfRoute
 * relies on those coordinates, so it should be called only after the listeners have run. Until
 * then every path entry sits at (0, 0).
 */
package com.briravio.mmgs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.briravio.mmgs.revamp.bean.ExhibitBean;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.ui.TourPath;
import com.briravio.mmgs.ui.mapBeacon;
import com.briravio.mmgs.ui.mapPin;
import com.briravio.mmgs.ui.myTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A View subclass that is never drawn itself; it carries tour data and the inflated list row in
 * item_tour.
 */
public class Tour extends View {
    Typeface Panton;
    public String exhibition_id,
            museum_id,
            exhibit_parent,
            exhibit_zone,
            map_id,
            route_id,
            node_id,
            floor_id,
            path_id,
            path_node_id,
            exhibit_x,
            exhibit_y,
            facility_type,
            exhibit_audio,
            exhibit_video,
            exhibit_id,
            exhibit_floorpath,
            exhibitnodes;
    /**
     * The three slots hold English, Traditional Chinese and Simplified Chinese text, in that
     * order.
     */
    public String[] exhibit_title = new String[3];
    public String[] exhibit_desc = new String[3];
    JSONObject exhibit_config;
    public JSONObject tournode;
    public JSONArray tour_path, node, order,tourexhibit;
    public List<TourPath> tourPath = new ArrayList<TourPath>();
    public List<mapPin> L_map_pin = new ArrayList<mapPin>();
    /**
     * Route entries in JSON order; each entry's x and y start at 0 and are filled from the map
     * points in onPreDraw.
     */
    public List<Tour_Path> L_Tour_Path = new ArrayList<Tour_Path>();
    public int floor_level;
    public View item_tour;
    public String targetNode = "";
    public String targetFloor = "";
    public TextToSpeech t1;
    /**
     * The path node whose direction was last spoken, so the same node does not trigger speech
     * twice in a row.
     */
    public String last_node_id = "";

    List<Navigation> s_navigation;
    private JSONObject json_tour;
    private Context context;

    /**
     * One step of the route: its floor, the map node it passes, the distance, the spoken
     * direction, and the node's map coordinates once resolved.
     */
    public class Tour_Path {
        public String floor_id, path_node_id, direction;
        public float distance;
        public int x, y;
    }

    public Tour(Context context, JSONObject json, List<Navigation> s_navigation) {
        super(context);
        this.json_tour = json;
        this.context = context;
        this.s_navigation = s_navigation;
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // item_exhibit
        item_tour = inflater.inflate(R.layout.item_exhibit, null);
        // The engine starts with no init listener; it is used only for the direction prompts in
        // isOutOfRoute.
        t1 = new TextToSpeech(context, null);

        // try to get all exhibitlist data
        try {
            exhibit_id = json_tour.getString("exhibit_id");
            exhibit_parent = json_tour.getString("exhibit_parent");
            exhibition_id = json_tour.getString("exhibition_id");
            museum_id = json_tour.getString("museum_id");
            exhibit_zone = json_tour.getString("exhibit_zone");
            map_id = json_tour.getString("map_id");
            route_id = json_tour.getString("route_id");
            node_id = json_tour.getString("node_id");
            floor_id = json_tour.getString("floor_id");
            // A non-numeric floor_id throws here and skips every field read after it.
            floor_level = Integer.parseInt(json_tour.getString("floor_id"));
            path_id = json_tour.getString("path_id");
            path_node_id = json_tour.getString("path_node_id");
            facility_type = json_tour.getString("facility_type");
            exhibit_x = json_tour.getString("exhibit_x");
            exhibit_y = json_tour.getString("exhibit_y");
            exhibit_title[0] = json_tour.getString("exhibit_title_eng");
            exhibit_title[1] = json_tour.getString("exhibit_title_cht");
            exhibit_title[2] = json_tour.getString("exhibit_title_chn");
            exhibit_desc[0] = json_tour.getString("exhibit_desc_eng");
            exhibit_desc[1] = json_tour.getString("exhibit_desc_cht");
            exhibit_desc[2] = json_tour.getString("exhibit_desc_chn");


            // get exhibit_config
            exhibit_config = json_tour.getJSONObject("exhibit_config");

            exhibitnodes = exhibit_config.getString("exhibitnodes");
            tournode = exhibit_config.getJSONObject("tournode");
            node = tournode.getJSONArray("node");
            order = tournode.getJSONArray("order");
            tour_path = exhibit_config.getJSONArray("tour_path");
            for (int i = 0; i < tour_path.length(); i++) {
                JSONObject j = tour_path.getJSONObject(i);
                Tour_Path t = new Tour_Path();
                t.floor_id = j.getString("floor_id");
                t.path_node_id = j.getString("path_node_id");
                t.distance = Float.parseFloat(j.getString("distance"));
                // A direction of exactly "straight" becomes empty, so a straight step has no
                // spoken instruction text.
                t.direction = j.getString("direction").replace("straight", "");
                L_Tour_Path.add(t);
            }

            // tourexhibit is optional; without it L_map_pin stays empty and no pins are placed.
            if (exhibit_config.has("tourexhibit")) {
                tourexhibit = exhibit_config.getJSONArray("tourexhibit");
                for (int i = 0; i < tourexhibit.length(); i++) {
                    String[] temp;
                    mapPin j = new mapPin(context);
                    // Pin numbers are 1-based, following the array order, for example the third
                    // entry gets "3".
                    j.pinOrder = String.valueOf(i + 1);
                    // floor_id|node_id|exhibit_id
                    temp = tourexhibit.getString(i).split("\\|");
                    j.tour_exhibit_floor_id = temp[0];
                    j.tour_exhibit_node_id = temp[1];
                    j.tour_exhibit_id = temp[2];
                    L_map_pin.add(j);
                }
            }

        } catch (Exception e) {
            Log.d("mmgs_tour", e.toString());
        }

        // set listing's
        // itemName
        myTextView itemName = (myTextView) item_tour
                .findViewById(R.id.itemName);
        // If parsing failed before the titles were read, null strings are assigned here.
        itemName.eng = exhibit_title[0];
        itemName.cht = exhibit_title[1];
        itemName.chn = exhibit_title[2];
        itemName.setDefault(context);

        // Creates one TourPath per navigation map so that tourPath index i always pairs with
        // s_navigation index i.
        for (int i = 0; i < s_navigation.size(); i++) {
            TourPath t = new TourPath(context);
            tourPath.add(t);
        }

        // once the map is scaled, place the tour path points and exhibit pins
        for (int i = 0; i < tourPath.size(); i++) {
            final int pathIndex = i;
            tourPath.get(i).getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Until the map has a non-zero scale, the listener does nothing and
                            // stays registered, so it tries again on the next frame.
                            if (s_navigation.get(pathIndex).scaleX != 0) {
                                String temp_floor = "";

                                List<ExhibitBean> exhibits = new ArrayList<>();
                                JSONArray tmpArr = null;
                                try {
                                    // Exhibit positions are parsed again from the shared store on
                                    // each successful pass; a parse error leaves the list partly
                                    // filled or empty.
                                    tmpArr = JsonStore.getInstance().getMuseumDetailsJson().getJSONArray("exhibits");
                                    for (int n = 0; n < tmpArr.length(); n++) {
                                        JSONObject jobj = (JSONObject) tmpArr.get(n);

                                        ExhibitBean exhibitBean = new ExhibitBean(jobj.toString());
                                        exhibits.add(exhibitBean);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Log.d("mmgs.mmgs", "draw tour path: " + pathIndex);
                                for (int i = 0; i < L_Tour_Path.size(); i++) {
                                    // Only route entries on this map's floor are used, so one
                                    // point list is opened at the first match and every later
                                    // match appends to it.
                                    if (L_Tour_Path.get(i).floor_id.equals(s_navigation.get(pathIndex).floor_id)) {
                                        if (!temp_floor.equals(L_Tour_Path.get(i).floor_id)) {
                                            tourPath.get(pathIndex).points.add(new ArrayList<Point>());
                                            temp_floor = L_Tour_Path.get(i).floor_id;
                                        }
                                        // Looks up the route node by id among the map points; the
                                        // first match wins, and a node with no match adds no
                                        // point.
                                        for (int k = 0; k < s_navigation.get(pathIndex).s_map_Point.size(); k++) {
                                            if (L_Tour_Path
                                                    .get(i)
                                                    .path_node_id
                                                    .equals(s_navigation.get(pathIndex).s_map_Point
                                                            .get(k).id)) {
                                                // These stored coordinates are what isOutOfRoute
                                                // later measures beacon distances against.
                                                L_Tour_Path.get(i).x = s_navigation
                                                        .get(pathIndex).s_map_Point.get(k).x;
                                                L_Tour_Path.get(i).y = s_navigation
                                                        .get(pathIndex).s_map_Point.get(k).y;
                                                tourPath.get(pathIndex).points
                                                        .get(tourPath.get(pathIndex).points
                                                                .size() - 1)
                                                        .add(new Point(
                                                                s_navigation.get(pathIndex).s_map_Point
                                                                        .get(k).x,
                                                                s_navigation.get(pathIndex).s_map_Point
                                                                        .get(k).y));
                                                break;
                                            }
                                        }
                                    }
                                }


                                for (int i = 0; i < L_map_pin.size(); i++) {
                                    if (s_navigation.get(pathIndex).floor_id.equals(L_map_pin.get(i).tour_exhibit_floor_id)) {
                                        pointLoop:
                                        for (int k = 0; k < s_navigation.get(pathIndex).s_map_Point.size(); k++) {
                                            if (s_navigation.get(pathIndex).s_map_Point.get(k).id.equals(L_map_pin.get(i).tour_exhibit_node_id)) {
                                                for (int j = 0; j < exhibits.size(); j++) {
                                                    if (L_map_pin.get(i).tour_exhibit_id.equals(exhibits.get(j).getExhibit_id())) {
                                                        // This node-based position is replaced by the
                                                        // exhibit's own coordinates a few lines below.
                                                        L_map_pin.get(i).setPinPos(s_navigation
                                                                .get(pathIndex).s_map_Point.get(k).x, s_navigation
                                                                .get(pathIndex).s_map_Point.get(k).y);


                                                        // Converts from the image's intrinsic pixels to its
                                                        // on-screen size. For example, a view 1080 wide
                                                        // showing a 2160-wide drawable gives 0.5, so an
                                                        // exhibit at x 400 is pinned at 200.
                                                        float w_ratio = (float) s_navigation.get(pathIndex).navigation_map_image.getWidth() / (float) s_navigation.get(pathIndex).navigation_map_image.getDrawable().getIntrinsicWidth();
                                                        float h_ratio = (float) s_navigation.get(pathIndex).navigation_map_image.getHeight() / (float) s_navigation.get(pathIndex).navigation_map_image.getDrawable().getIntrinsicHeight();

                                                        int pinX = (int) (((w_ratio) * exhibits.get(j).getExhibit_x()));
                                                        int pinY = (int) (((h_ratio) * exhibits.get(j).getExhibit_y()));

                                                        L_map_pin.get(i).setPinPos(
                                                                pinX,
                                                                pinY);


                                                        // Stops at the first matching node and exhibit for
                                                        // this pin.
                                                        break pointLoop;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Removed only after a pass with a non-zero scale, so the
                                // placement runs once per map.
                                tourPath.get(pathIndex).getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                            }
                            // Returning true lets the frame draw whether or not placement
                            // happened.
                            return true;
                        }
                    });
        }

    }

    /**
     * Returns true only when the beacon's floor has route entries and none lies within 150 units.
     * It returns false for a null beacon or a floor with no route entries. It may also speak the
     * direction of the nearest node.
     */
    public boolean isOutOfRoute(mapBeacon beacon, Boolean speak) {
        boolean outOfRoute = true;
        int findInRout = 0;
        if (beacon != null) {
            // Starting at 10 means only a node closer than 10 units can become the spoken node,
            // while anything under 150 still counts as on route. For example, a beacon at (100,
            // 100) is on route beside a node at (200, 100), but a direction is chosen only for a
            // node such as (103, 104), which is 5 units away.
            double shortest_dis = 10;
            String shortest_node = "";
            String direction = "";
            for (int i = 0; i < L_Tour_Path.size(); i++) {
                if (beacon.floor_id.equals(L_Tour_Path.get(i).floor_id)) {
                    findInRout++;
                    float deltaX = Math.abs(L_Tour_Path.get(i).x - beacon.posX);
                    float deltaY = Math.abs(L_Tour_Path.get(i).y - beacon.posY);
                    double real_dis = Math.sqrt(Math.pow(deltaX, 2)
                            + Math.pow(deltaY, 2));
                    if (real_dis < 150) {
                        if (real_dis < shortest_dis) {
                            direction = L_Tour_Path.get(i).direction;
                            shortest_node = L_Tour_Path.get(i).path_node_id;
                            shortest_dis = real_dis;
                        }

                        outOfRoute = false;
                    }
                }
            }
            // Speaks only when a nearby node was found and it differs from the last one spoken.
            // QUEUE_FLUSH drops any direction still being spoken.
            if (!shortest_node.equals("") && !last_node_id.equals(shortest_node)) {
                last_node_id = shortest_node;
                if (speak) t1.speak(direction, TextToSpeech.QUEUE_FLUSH, null, null);

            }
        }

        if (findInRout != 0)
            return outOfRoute;
        else
            return false;
    }
}
