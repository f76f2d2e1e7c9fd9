/*
 * Builds three views from one JSON facility record: an icon laid over a floor map, a list row that
 * shows the title in three languages, and a red map pin. The constructor parses every field first
 * and then creates the views. The icon and the pin each wait in a pre-draw listener until
 * s_navigation is set and its scaleX is non-zero. The listener then multiplies exhibit_x and
 * exhibit_y by that scale to set the view's margins, and removes itself. The pin listener also
 * calls moveToPin, so the caller must assign s_navigation before these views are drawn.
 */
package com.briravio.mmgs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briravio.mmgs.library.PicassoTrustAll;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.ui.StaticImageView;
import com.briravio.mmgs.ui.myTextView;

import org.json.JSONObject;

public final class Facilities extends View {

    Context context;
    private JSONObject json_facilities;
    private JSONObject exhibit_config;

    public String exhibit_id;
    String exhibit_parent;
    String exhibition_id;
    String museum_id;
    String exhibit_zone;
    String node_id;
    String floor_id;
    String floor_level;
    public String facility_type;
    String map_id;
    String route_id;
    String path_id;
    String path_node_id;
    public int exhibit_x;
    public int exhibit_y;
    String exhibit_video;
    String exhibit_audio;
    /**
     * Index 0 holds the eng text, 1 the cht text and 2 the chn text; exhibit_desc uses the same
     * order.
     */
    public String[] exhibit_title = new String[3];
    String[] exhibit_desc = new String[3];
    /**
     * Boxed so that lat and lng stay null when parsing stops before they are read.
     */
    public Double lat;
    public Double lng;

    String exhibit_icon;

    public StaticImageView facilities_icon;

    View search_item;
    View map_pin;

    public Navigation s_navigation;

    Typeface Panton;

    LayoutInflater layoutInflater;
    /**
     * Scaled map position of the pin, set by the pin's pre-draw listener and read by moveToPin;
     * both stay 0 until that listener has run.
     */
    float Pin_pos_X = 0;
    float Pin_pos_Y = 0;

    public Facilities(Context c, JSONObject facilities) {
        super(c);
        context = c;
        json_facilities = facilities;

        inflateLayout();

    }

    private void inflateLayout() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One try covers every field, and getString throws on a missing key. So the first absent
        // key, or a non-integer coordinate, leaves every later field null or 0, and the views
        // below are still built.
        try {
            exhibit_id = json_facilities.getString("exhibit_id");
            exhibit_parent = json_facilities.getString("exhibit_parent");
            exhibition_id = json_facilities.getString("exhibition_id");
            museum_id = json_facilities.getString("museum_id");
            exhibit_zone = json_facilities.getString("exhibit_zone");
            map_id = json_facilities.getString("map_id");
            route_id = json_facilities.getString("route_id");
            node_id = json_facilities.getString("node_id");
            floor_id = json_facilities.getString("floor_id");
            floor_level = json_facilities.getString("floor_level");
            path_id = json_facilities.getString("path_id");
            path_node_id = json_facilities.getString("path_node_id");
            facility_type = json_facilities.getString("facility_type");
            // The coordinates arrive as strings, so "350" becomes 350 here.
            exhibit_x = Integer.parseInt(json_facilities.getString("exhibit_x"));
            exhibit_y = Integer.parseInt(json_facilities.getString("exhibit_y"));
            exhibit_video = json_facilities.getString("exhibit_video");
            exhibit_audio = json_facilities.getString("exhibit_audio");
            exhibit_title[0] = json_facilities.getString("exhibit_title_eng");
            exhibit_title[1] = json_facilities.getString("exhibit_title_cht");
            exhibit_title[2] = json_facilities.getString("exhibit_title_chn");
            exhibit_desc[0] = json_facilities.getString("exhibit_desc_eng");
            exhibit_desc[1] = json_facilities.getString("exhibit_desc_cht");
            exhibit_desc[2] = json_facilities.getString("exhibit_desc_chn");
            // optJSONObject returns null when exhibit_config is absent or not an object, and
            // optString on that null throws. This inner catch keeps that from skipping the lat and
            // lng parsing below.
            try {
                exhibit_config = json_facilities.optJSONObject("exhibit_config");
                exhibit_icon = exhibit_config.optString("exhibit_icon");

            }catch (Exception e){
                e.printStackTrace();
            }


            lat = Double.parseDouble(json_facilities.getString("exhibit_map_lat"));
            lng = Double.parseDouble(json_facilities.getString("exhibit_map_lng"));


        } catch (Exception e) {
            Log.d("mmgs.mmgs", e.toString());
        }

        facilities_icon = new StaticImageView(context);
        facilities_icon.eng = exhibit_title[0];
        facilities_icon.cht = exhibit_title[1];
        facilities_icon.chn = exhibit_title[2];


        facilities_icon.setDefault(context);

        // A 1x1 placeholder size holds until the drawable and the navigation scale exist.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);

        facilities_icon.setLayoutParams(params);


        // Without an icon URL there is no image load and no placement listener, so the icon keeps
        // its 1x1 placeholder size.
        if (!TextUtils.isEmpty(exhibit_icon)) {
            PicassoTrustAll.getInstance(context)
                    .load(exhibit_icon)
                    .resize(512,512).onlyScaleDown().centerInside()
                    .into(facilities_icon);

            facilities_icon.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {

                            // Returning true lets the frame draw either way, and the listener
                            // stays registered until both the scale and the drawable are present.
                            if (s_navigation != null) {

                                if (s_navigation.scaleX != 0 && facilities_icon.getDrawable() != null) {
                                    // The icon is shown at two-thirds of its intrinsic size, so a
                                    // 96x96 drawable becomes 64x64.
                                    float icon_width = facilities_icon.getDrawable().getIntrinsicWidth() / 1.5f;
                                    float icon_height = facilities_icon.getDrawable().getIntrinsicHeight() / 1.5f;

                                    // Subtracting half the size centres the icon on the point:
                                    // with scaleX 0.5, exhibit_x 400 and width 64, the margin is
                                    // 200 - 32 = 168.
                                    int left_margin = (int) (s_navigation.scaleX * exhibit_x - (icon_width / 2));

                                    int top_margin = (int) (s_navigation.scaleY * exhibit_y - (icon_height / 2));

                                    Log.d("mmgs2", "facilities_icon: " + left_margin + " , " + top_margin);
                                    Log.d("mmgs3", "id: " + exhibit_id + " " + s_navigation.scaleX * exhibit_x + " , " + s_navigation.scaleY * exhibit_y);

                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) icon_width, (int) icon_height);

                                    params.leftMargin = left_margin;
                                    params.topMargin = top_margin;
                                    facilities_icon.setLayoutParams(params);
                                    // A centre pivot keeps any later scaling of the icon centred
                                    // on its map point.
                                    facilities_icon.setPivotX(icon_width / 2);
                                    facilities_icon.setPivotY(icon_height / 2);
                                    // Removing the listener after the first placement stops later
                                    // frames from resetting the layout.
                                    facilities_icon.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                            }
                            return true;
                        }
                    });

        }

        // With a null parent, the layout params of the XML root are not applied here.
        search_item = layoutInflater.inflate(R.layout.item_general, null);
        myTextView item_name = (myTextView) search_item.findViewById(R.id.itemName);

        item_name.eng = exhibit_title[0];
        item_name.cht = exhibit_title[1];
        item_name.chn = exhibit_title[2];
        item_name.setDefault(context);

        map_pin = layoutInflater.inflate(R.layout.map_pin, null);
        // The pin is 40dp wide and 48dp tall; the placement below relies on these sizes.
        FrameLayout.LayoutParams new_params = new FrameLayout.LayoutParams(
                UsefulScript.dpToPx(40),
                UsefulScript.dpToPx(48)
        );
        map_pin.setLayoutParams(new_params);

        ImageView pin_img = map_pin.findViewById(R.id.map_pin_img);
        pin_img.setImageDrawable(context.getResources().getDrawable(R.drawable.map_pin_red));

        map_pin.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        Log.d("mmgs.mmgs", "map_pin: " + exhibit_id);

                        if (s_navigation != null) {

                            if (s_navigation.scaleX != 0 ) {
                                // Taking half the width (20dp) and the full height (48dp) puts the
                                // pin's bottom centre on the point. With scale 0.5 and exhibit_x
                                // 400, the left margin is 200px minus 20dp.
                                int left_margin = (int) (s_navigation.scaleX * exhibit_x) - UsefulScript.dpToPx(20);

                                int top_margin = (int) (s_navigation.scaleY * exhibit_y) - UsefulScript.dpToPx(48);


                                // The unrounded scaled position is kept for moveToPin.
                                Pin_pos_X = s_navigation.scaleX * exhibit_x;
                                Pin_pos_Y = s_navigation.scaleY * exhibit_y;
                                Log.d("mmgs.mmgs", "id: " + exhibit_id + " " + Pin_pos_X + " , " + Pin_pos_Y);

                                // Runs once, on the first frame where placement succeeds, and
                                // hands the pin position to the floor map.
                                moveToPin();

                                // The pivot sits at the pin tip, so scaling keeps the tip fixed on
                                // its point.
                                map_pin.setPivotX(UsefulScript.dpToPx(20));
                                map_pin.setPivotY(UsefulScript.dpToPx(48));


                                // Reuses the params set at creation so the 40x48dp size is kept
                                // and only the margins change.
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) map_pin.getLayoutParams();
                                params.leftMargin = left_margin;
                                params.topMargin = top_margin;
                                map_pin.setLayoutParams(params);
                                map_pin.getViewTreeObserver().removeOnPreDrawListener(this);

                            }
                        }
                        return true;
                    }
                });


    }

    /**
     * Needs a non-null s_navigation; the listener checks this before calling. Before the pin is
     * first placed, it passes 0, 0.
     */
    public void moveToPin(){
        s_navigation.floor_map.setScaleAndTranslation(Pin_pos_X, Pin_pos_Y);
    }


}
