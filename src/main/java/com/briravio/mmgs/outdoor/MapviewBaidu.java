/*
 * Shows outdoor spots and facilities on a Baidu MapView, doing all map setup in onCreateView
 * because the map is taken directly from the inflated layout. The map's own info-window support
 * displays the custom window at the selected marker, so there is no manual repositioning, and the
 * route button is hidden. The public view fields are used here without being created, so they must
 * be assigned before the view is created.
 */
package com.briravio.mmgs.outdoor;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.ui.myButton;
import com.briravio.mmgs.ui.myTextView;

import java.util.HashMap;

public class MapviewBaidu extends Fragment {

    public ViewGroup newinfowindow;
    public myTextView infoTitle;
    public TextView tv_blue_distance, tv_blue_timetaken;
    public myButton exbitButton, stampButton;
    public View.OnClickListener exbitButtonListener, stampButtonListener;
    public Marker target;

    private BaiduMap baiduMap;
    private myButton indoorButton;
    private int pinHeight;
    private HashMap<Marker, Spot> markerSpots = new HashMap<Marker, Spot>();

    public MapviewBaidu() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.outdoor_mapview_baidu, container, false);
        Bundle args = getArguments();
        AppHelper appHelper = AppHelper.getInstance(getActivity());

        indoorButton = view.findViewById(R.id.btn_indoor);
        indoorButton.eng = "Indoor Map"; indoorButton.cht = "室內地圖"; indoorButton.chn = "室内地图";
        indoorButton.setDefault(getActivity());

        // The labels appear only when showinfo is 1 and a distance is given; the time and colour
        // are read without their own check.
        if (args.getInt("showinfo") == 1 && args.getString("distance") != null) {
            tv_blue_distance.setText(appHelper.getCurrentLanguageString(new String[]{"Distance: ", "距離：", "距离："}) + args.getString("distance"));
            tv_blue_timetaken.setText(appHelper.getCurrentLanguageString(new String[]{"Time: ", "時間：", "时间："}) + args.getString("time"));
            tv_blue_distance.setTextColor(args.getInt("color"));
            tv_blue_timetaken.setTextColor(args.getInt("color"));
        } else {
            tv_blue_distance.setVisibility(View.GONE);
            tv_blue_timetaken.setVisibility(View.GONE);
        }
        stampButton.setVisibility("true".equals(args.getString("specialgameid")) ? View.VISIBLE : View.GONE);
        // This map offers no directions, so the route button inside the info window is hidden.
        newinfowindow.findViewById(R.id.routebtn).setVisibility(View.GONE);

        // The map object is available straight away, so markers are added here with no ready
        // callback.
        baiduMap = ((MapView) view.findViewById(R.id.bmapView)).getMap();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        Bitmap spotPin = pin(R.drawable.map_pin);
        Bitmap facilityPin = pin(R.drawable.map_pin_green);
        // The spot pin's height is used as the info window's offset for both pin kinds.
        pinHeight = spotPin.getHeight();
        for (Spot spot : args.<Spot>getParcelableArrayList("spots")) {
            addMarker(spot, spotPin, bounds);
        }
        for (Spot spot : args.<Spot>getParcelableArrayList("f_spot")) {
            addMarker(spot, facilityPin, bounds);
        }

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showInfoWindow(marker);
                return true;
            }
        });
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // A tap on empty map closes the window opened by showInfoWindow.
                baiduMap.hideInfoWindow();
            }
        });

        if (target != null) {
            // A matched targetspot wins: the map centres on it at zoom 17 and opens its window.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(target.getPosition(), 17));
            showInfoWindow(target);
        } else {
            Size size = args.getSize("size");
            // Fits all markers into three quarters of the given size, so 1080 by 1920 becomes an
            // area of 810 by 1440.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build(), size.getWidth() * 3 / 4, size.getHeight() * 3 / 4));
        }
        return view;
    }

    private Bitmap pin(int drawable) {
        Drawable d = getActivity().getDrawable(drawable);
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void addMarker(Spot spot, Bitmap pin, LatLngBounds.Builder bounds) {
        LatLng position = new LatLng(spot.getLat(), spot.getLng());
        // addOverlay returns the general overlay type, so it is cast to the Marker produced from
        // MarkerOptions.
        Marker marker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(pin))
                .title(spot.getTitle(AppHelper.getInstance(getActivity()).getCurrentLanguage())));
        markerSpots.put(marker, spot);
        bounds.include(position);
        // If several spots share the target id, the last one added becomes target.
        if (spot.getSpotid().equals(getArguments().getString("targetspot"))) {
            target = marker;
        }
    }

    private void showInfoWindow(Marker marker) {
        // Clicks replace target, so later calls act on the most recently chosen marker.
        target = marker;
        Spot spot = markerSpots.get(marker);
        infoTitle.setText(spot.getTitle(AppHelper.getInstance(getActivity()).getCurrentLanguage()));
        exbitButton.setVisibility(spot.getType().equals("spot") ? View.VISIBLE : View.GONE);
        newinfowindow.setVisibility(View.VISIBLE);
        // The window is anchored at the marker's position with a Y offset of the negative pin
        // height, so it sits relative to the pin rather than the bare point.
        baiduMap.showInfoWindow(new InfoWindow(newinfowindow, marker.getPosition(), -pinHeight));
    }

    public Spot findCustomMarkerfromMarker(Marker marker) {
        return markerSpots.get(marker);
    }

    public void setIndoorButtonVisible(boolean visible) {
        indoorButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIndoorButtonOnClickListener(View.OnClickListener listener) {
        indoorButton.setOnClickListener(listener);
    }

    public void clickIndoorButton() {
        indoorButton.performClick();
    }
}
