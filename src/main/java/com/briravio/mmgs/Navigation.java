/*
 * Wraps an inflated zoomable floor map for one floor and fills it from a JSON floor object: id,
 * level, localized names, image URL and named points. The image is loaded with Picasso, and a
 * pre-draw listener waits for it to be laid out. On that first layout the listener sets up pins
 * and beacons, derives scaleX/scaleY from the displayed versus intrinsic image size, and stores
 * each point in s_map_Point in displayed coordinates, which FindPath reads once scaleX is
 * non-zero. On every frame the listener shrinks markers by the inverse of the map's zoom so they
 * keep a constant on-screen size. t() picks one of three label variants from the saved "Language"
 * setting.
 */
package com.briravio.mmgs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.view.ViewCompat;

import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.revamp.ui.Pin;
import com.briravio.mmgs.ui.StaticImageView;
import com.briravio.mmgs.ui.ZoomLayout;
import com.briravio.mmgs.ui.mapBeacon;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Navigation extends View{
    public String floor_name_eng,floor_name_cht,floor_name_chn,floor_image;
    public RadioButton navigation_floor_btn;
    public ImageView navigation_map_image,user_pos;
    public ZoomLayout floor_map;
    public  String floor_id ="";
    /**
     * Stays -1 if the JSON has no parsable level.
     */
    public int floor_level=-1;
    public FrameLayout all_pin ,all_beacon ,tour , exhibit ,facilities,path,chatuser_pos;
    public int tour_i;
    private JSONObject json_floors;
    JSONObject exhibit_config;
    JSONArray points;
    /**
     * Displayed-to-intrinsic image ratio; 0 means the map has not been laid out yet, and FindPath
     * waits for it to become non-zero.
     */
    public float scaleX=0,scaleY=0 ;
    public Navigation navigation = this;
    /**
     * Named map points already converted to displayed coordinates, filled once on first layout.
     */
    public List<map_Point> s_map_Point = new ArrayList<>();
    Typeface Panton;
    Context context;
    /**
     * A named point with coordinates in displayed pixels, not the JSON's image pixels.
     */
    public final class map_Point{
        public String id;
        public int x;
        public int y;
        public int exhibitId;
        public map_Point(String ID,int X,int Y){
            id = ID;
            x = X;
            y = Y;
        }
    }

    /**
     * inflateLayout is passed the context directly because this.context is only assigned after it
     * returns.
     */
    public Navigation(Context context, JSONObject json_floors) {
        super(context);
        this.json_floors = json_floors;

        inflateLayout(context);

        this.context=context;

    }

    private void inflateLayout(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the caller must add floor_map to its own layout.
        floor_map = (ZoomLayout) inflater.inflate(R.layout.navigation_map, null);
        navigation_map_image = (ImageView) floor_map.findViewById(R.id.navigation_map_image);
        all_pin = (FrameLayout) floor_map.findViewById(R.id.all_pin);
        all_beacon = (FrameLayout) floor_map.findViewById(R.id.all_beacon);
        facilities = (FrameLayout) floor_map.findViewById(R.id.facilities);
        tour = (FrameLayout) floor_map.findViewById(R.id.tour);
        path = (FrameLayout) floor_map.findViewById(R.id.path);
        exhibit = (FrameLayout) floor_map.findViewById(R.id.exhibit);
        chatuser_pos = floor_map.findViewById(R.id.chatuser_pos);
        user_pos = (ImageView) floor_map.findViewById(R.id.user_pos);
        // The marker is scaled around a point 20dp from its top-left corner, which controls where
        // it shrinks toward when the map zooms.
        user_pos.setPivotX(UsefulScript.dpToPx(20));
        user_pos.setPivotY(UsefulScript.dpToPx(20));
        // A standalone floor selector button, returned for the caller to place.
        navigation_floor_btn = (RadioButton) inflater.inflate(R.layout.navigation_floor_btn, null);
        // t() reads the language through getContext(), which the View constructor has already set.
        exhibit.setContentDescription(t(new String[]{"Map", "地圖", "地图"}));

        Button navUp = floor_map.findViewById(R.id.nav_up);
        navUp.setContentDescription(t(new String[]{"Move Up", "上移", "上移"}));
        if (navUp != null) navUp.setOnClickListener(view -> floor_map.manualMove("up"));

        Button navDown = floor_map.findViewById(R.id.nav_down);
        navDown.setContentDescription(t(new String[]{"Move Down", "下移", "下移"}));
        if (navDown != null) navDown.setOnClickListener(view -> floor_map.manualMove("down"));

        Button navLeft = floor_map.findViewById(R.id.nav_left);
        navLeft.setContentDescription(t(new String[]{"Move Left", "左移", "左移"}));
        if (navLeft != null) navLeft.setOnClickListener(view -> floor_map.manualMove("left"));

        Button navRight = floor_map.findViewById(R.id.nav_right);
        navRight.setContentDescription(t(new String[]{"Move Right", "右移", "右移"}));
        if (navRight != null) navRight.setOnClickListener(view -> floor_map.manualMove("right"));

        Button navIn = floor_map.findViewById(R.id.nav_in);
        navIn.setContentDescription(t(new String[]{"Zoom in", "放大", "放大"}));
        if (navIn != null) navIn.setOnClickListener(view -> floor_map.manualMove("in"));

        Button navOut = floor_map.findViewById(R.id.nav_out);
        navOut.setContentDescription(t(new String[]{"Zoom out", "縮小", "縮小"}));
        if (navOut != null) navOut.setOnClickListener(view -> floor_map.manualMove("out"));

        //show data to UI
        try {
            // A missing key stops the remaining assignments, leaving earlier fields set and later
            // ones null or at their defaults.
            floor_id = json_floors.getString("floor_id");
            floor_level = Integer.parseInt(json_floors.getString("floor_level"));
            exhibit_config = json_floors.getJSONObject("exhibit_config");
            floor_name_eng=exhibit_config.getString("floor_name_eng");
            floor_name_cht=exhibit_config.getString("floor_name_cht");
            floor_name_chn=exhibit_config.getString("floor_name_chn");
            floor_image=exhibit_config.getString("floor_image");

            // Only levels 0 to 3 get a label; any other level leaves the button text unset.
            if(floor_level==0){
                navigation_floor_btn.setText("G/F");
            }else if(floor_level==1){
                navigation_floor_btn.setText("1/F");
            }else if(floor_level==2){
                navigation_floor_btn.setText("2/F");
            }else if(floor_level==3){
                navigation_floor_btn.setText("3/F");
            }
            points = json_floors.getJSONArray("points");
        }
        catch (JSONException e) {

        }

        // Without an image no listener is registered, so scaleX stays 0 and s_map_Point stays
        // empty.
        if(!TextUtils.isEmpty(floor_image)) {
            Picasso.with(context).load(floor_image).into(navigation_map_image);

            // Kept registered after the first layout, because the marker rescaling below must run
            // on every frame.
            navigation_map_image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                boolean firstload = true;
                @Override
                public boolean onPreDraw() {
                    // firstload makes the setup block run once, and only after the image view has
                    // a non-zero size.
                    if(firstload && navigation_map_image.getHeight() >0 && navigation_map_image.getWidth()>0 && navigation_map_image.getHeight()>0 ){
                        Log.d("mmgs.mmgs","layout change");
                        firstload = false;
                        // Pins and beacons are positioned only after the map has real dimensions.
                        for(int i=0;i<all_pin.getChildCount();i++){
                            ((Pin)all_pin.getChildAt(i)).setPin(context);
                        }
                        for(int i=0;i<facilities.getChildCount();i++){
                            if(facilities.getChildAt(i) instanceof Pin) {
                                ((Pin) facilities.getChildAt(i)).setPin(context);
                            }
                        }

                        for (int i = 0; i < all_beacon.getChildCount(); i++) {
                            ((mapBeacon) all_beacon.getChildAt(i)).setBeacon(getContext());
                        }

                        // For example, an image shown 1080px wide with an intrinsic width of 2160
                        // gives a scaleX of 0.5.
                        scaleX  = (float) navigation_map_image.getWidth()/navigation_map_image.getDrawable().getIntrinsicWidth();
                        scaleY= (float) navigation_map_image.getHeight()/navigation_map_image.getDrawable().getIntrinsicHeight();
                        try{
                            for(int i=0;i<points.length();i++){
                                // With that scaleX, a JSON x of "400" becomes 200. A value that is
                                // not an integer throws and ends the loop.
                                int x = (int) (scaleX * Integer.parseInt(points.getJSONObject(i).getString("x")));
                                int y = (int) (scaleY * Integer.parseInt(points.getJSONObject(i).getString("y")));
                                s_map_Point.add(new map_Point(points.getJSONObject(i).getString("id"),x,y));
                            }
                        }catch (Exception e){
                            Log.d("mmgs_navigation",e.toString());
                        }
                    }

                    // keep markers at a constant on-screen size regardless of map zoom
                    float rate = 1 / ViewCompat.getScaleX((ViewGroup) navigation_map_image.getParent());
                    // If the map container is zoomed to scale 2, rate is 0.5, so each marker is
                    // halved in map space and looks unchanged on screen.
                    for(int i=0;i<all_pin.getChildCount();i++){
                        ((Pin)all_pin.getChildAt(i)).setTransform(rate);
                    }

                    user_pos.setScaleX(rate);
                    user_pos.setScaleY(rate);

                    // Facilities can hold both plain icons and pins, so each child is checked by
                    // type before it is scaled.
                    for(int i=0;i<facilities.getChildCount();i++){
                        if(facilities.getChildAt(i) instanceof StaticImageView) {
                            ((StaticImageView) facilities.getChildAt(i)).setScaleX(rate);
                            ((StaticImageView) facilities.getChildAt(i)).setScaleY(rate);
                        }else if(facilities.getChildAt(i) instanceof Pin){
                            ((Pin) facilities.getChildAt(i)).setTransform(rate);
                        }
                    }
                    // The tour loop starts at index 1, so the tour's first child is not rescaled;
                    // tour, exhibit and chat markers are rescaled only while visible.
                    if(tour.getVisibility()==View.VISIBLE)for(int i=1;i<tour.getChildCount();i++){
                        ((FrameLayout)tour.getChildAt(i)).setScaleX(rate);
                        ((FrameLayout)tour.getChildAt(i)).setScaleY(rate);
                    }
                    if(exhibit.getVisibility()==View.VISIBLE)for(int i=0;i<exhibit.getChildCount();i++){
                        ((FrameLayout)exhibit.getChildAt(i)).setScaleX(rate);
                        ((FrameLayout)exhibit.getChildAt(i)).setScaleY(rate);
                    }

                    if(chatuser_pos.getVisibility()==View.VISIBLE)for(int i=0;i<chatuser_pos.getChildCount();i++){
                        ((LinearLayout)chatuser_pos.getChildAt(i)).setScaleX(rate);
                        ((LinearLayout)chatuser_pos.getChildAt(i)).setScaleY(rate);
                    }

                    // Returning true never cancels the frame.
                    return true;
                }
            });
        }

    }

    /**
     * INVISIBLE hides the layer but keeps its space in the layout.
     */
    public void showFacilities(boolean bln){
        if(!bln){
            facilities.setVisibility(INVISIBLE);
        }else {
            facilities.setVisibility(VISIBLE);
        }
    }
    public void showExhbit(boolean bln){
        if(!bln){
            all_pin.setVisibility(INVISIBLE);
        }else {
            all_pin.setVisibility(VISIBLE);
        }
    }
    /**
     * Saved values 0, 1 and 2 pick that array index. Any other value, including -1 when nothing is
     * saved, falls back to index 1, so the array needs at least three entries.
     */
    public String t(String[] ch) {
        SharedPreferences setting = getContext().getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int language = setting.getInt("Language", -1);
        switch (language) {
            case 0:
                return ch[0];
            case 1:
                return ch[1];
            case 2:
                return ch[2];
        }
        return ch[1];
    }
}
