/*
 * Builds a navigation route from a JSON "path" array and checks a beacon position against it. The
 * constructor parses each route node into a Path_config entry and creates one Path overlay per
 * Navigation floor, at the same index as s_navigation. Each overlay's pre-draw listener waits
 * until its floor's scale is known, copies that floor's scaled map coordinates into the matching
 * Path_config entries, and builds the overlay's polyline. Until then every node sits at (0,0).
 * isOutOfRoute and isFinishRoute then measure beacon distances against those resolved coordinates,
 * and isOutOfRoute speaks the nearest node's direction through TextToSpeech.
 */
package com.briravio.mmgs;

import android.content.Context;
import android.graphics.Point;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.briravio.mmgs.ui.Path;
import com.briravio.mmgs.ui.mapBeacon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FindPath extends View{
    public Boolean isStart=false;
    private Context context;
    /**
     * Route nodes in JSON order; the last entry is treated as the destination by isFinishRoute,
     * and x/y stay 0 until a floor's pre-draw listener resolves them.
     */
    public List<Path_config> L_Path_config = new ArrayList<>();
    private JSONObject json_path;
    public ArrayList<Path> L_path= new ArrayList<>();
    ArrayList<Navigation> s_navigation;
    /**
     * Nearest node id found by the previous isOutOfRoute call, so a direction is spoken only when
     * it changes.
     */
    public String last_node_id="";
    TextToSpeech t1;
    public FindPath(Context context, JSONObject json_path, ArrayList<Navigation> s_navigation) {
        super(context);
        this.context = context;
        this.json_path = json_path;
        this.s_navigation = s_navigation;
        inflateLayout();
    }

    private void inflateLayout() {
        // One overlay per floor, so L_path.get(i) always pairs with s_navigation.get(i).
        for(int i=0;i<s_navigation.size();i++){
            Path path = new Path(context);
            L_path.add(path);
        }

        // Created once here and reused by isOutOfRoute for spoken directions.
        t1 = new TextToSpeech(context, null);

        try{

            JSONArray path_array = json_path.getJSONArray("path");
            for(int i=0;i<path_array.length();i++){
                JSONObject path_object = path_array.getJSONObject(i);
                Path_config pathconfig = new Path_config();
                pathconfig.floor_id = path_object.getString("floor_id");
                pathconfig.path_node_id = path_object.getString("path_node_id");
                pathconfig.distance  = Float.parseFloat(path_object.getString("distance"));
                String direction_str = path_object.getString("direction");
                // Every occurrence of "straight" is removed, so a node whose direction is just
                // "straight" is left with an empty string.
                direction_str = direction_str.replace("straight","");
                pathconfig.direction  = direction_str;
                L_Path_config.add(pathconfig);
            }
        }catch (JSONException e){
            Log.d("mmgs_FindPath",e.toString());
        }




        // A final copy of the index is needed because the anonymous listener can only capture
        // effectively final locals.
        for(int i=0;i<L_path.size();i++){
            final int id = i;
            L_path.get(i).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // wait until the floor map has been measured and scaled
                    if(s_navigation.get(id).scaleX==0)return true;

                    // Only this floor's entries pass the filter below, so last_floor_id changes
                    // once and the overlay gets a single polyline list.
                    String last_floor_id="";
                    for(int i=0;i<L_Path_config.size();i++){
                        if(! L_Path_config.get(i).floor_id.equals(s_navigation.get(id).floor_id))continue;
                        if(!last_floor_id.equals(L_Path_config.get(i).floor_id)) {
                            L_path.get(id).points.add(new ArrayList<Point>());
                            last_floor_id = L_Path_config.get(i).floor_id;
                        }
                        // Linear search by node id; a node with no matching map point adds no
                        // vertex and keeps x/y at 0.
                        for(int j=0;j<s_navigation.get(id).s_map_Point.size();j++){
                            if(L_Path_config.get(i).path_node_id.equals(s_navigation.get(id).s_map_Point.get(j).id)){
                                L_Path_config.get(i).x = s_navigation.get(id).s_map_Point.get(j).x;
                                L_Path_config.get(i).y = s_navigation.get(id).s_map_Point.get(j).y;
                                L_path.get(id).points.get(L_path.get(id).points.size()-1).add(new Point(s_navigation.get(id).s_map_Point.get(j).x,s_navigation.get(id).s_map_Point.get(j).y));
                                break;
                            }
                        }
                    }
                    // Removed after one successful run so later frames do not append the same
                    // points again; returning true lets the frame draw.
                    L_path.get(id).getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }


    }
    /**
     * A beacon is on route when any node on its floor lies within 150 units. For example, a beacon
     * at (100,0) with a node at (0,0) gives a distance of 100, so it is on route.
     */
    public boolean isOutOfRoute(mapBeacon beacon,Boolean bln_spk){
        boolean out_of_route = true;
        // A node only becomes the nearest when it is closer than 10, so the node in that example
        // is not nearest and the nearest id stays empty.
        double nearest_distance =10;
        String nearest_node_id = "";
        int find_count=0;
        String nearest_direction="";
        if(beacon!=null){
            for(int i=0;i<L_Path_config.size();i++){
                if(beacon.floor_id.equals( L_Path_config.get(i).floor_id)){
                    find_count++;
                    float dX = Math.abs(L_Path_config.get(i).x-beacon.posX);
                    float dY = Math.abs(L_Path_config.get(i).y-beacon.posY);
                    double distance =  Math.sqrt( Math.pow(dX,2) + Math.pow(dY,2));
                    if(distance<150){
                        if(distance<nearest_distance){
                            nearest_distance=distance;
                            nearest_node_id=L_Path_config.get(i).path_node_id;
                            nearest_direction=L_Path_config.get(i).direction;
                            out_of_route = false;
                        }else {
                            out_of_route = false;
                        }
                    }
                }
            }
            // A change, including a change to no nearest node, replaces last_node_id and, if
            // bln_spk is set, flushes the speech queue with the new direction.
            if(!last_node_id.equals(nearest_node_id)){
                last_node_id=nearest_node_id;
                if(bln_spk)t1.speak(nearest_direction,TextToSpeech.QUEUE_FLUSH,null,null);
            }
        }
        // Reached with zero both for a null beacon and when no route node is on the beacon's
        // floor; either case counts as not out of route.
        if(find_count==0){
            return false;
        }
        return out_of_route;
    }
    /**
     * Returns true only when the beacon is on the last node's floor and within 50 units of it. An
     * empty route or a null beacon gives false.
     */
    public boolean isFinishRoute(mapBeacon beacon){
        if(beacon!=null){
            int path_size = L_Path_config.size()-1;
            if(path_size >= 0 && beacon.floor_id.equals( L_Path_config.get(path_size).floor_id)){
                float dX = Math.abs(L_Path_config.get(path_size).x-beacon.posX);
                float dY = Math.abs(L_Path_config.get(path_size).y-beacon.posY);
                double distance =  Math.sqrt( Math.pow(dX,2) + Math.pow(dY,2));
                if(distance<50){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One route node: its floor, map node id, distance from the JSON, the spoken direction text,
     * and scaled map coordinates filled in later.
     */
    public final class Path_config{
        public String floor_id;
        public String path_node_id;
        public int x;
        public int y;
        public float distance;
        public String direction;
    }
}
