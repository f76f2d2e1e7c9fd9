/*
 * Shows outdoor spots and facilities on a Google map held in a child MapFragment, with a custom
 * info window floated over the map at the selected marker. onCreateView fills labels from the
 * fragment arguments, attaches the info window and requests the map. onMapReady then adds markers,
 * chooses the target and sets the camera. The public view fields are used here without being
 * created, so they must be assigned before the view is created.
 */
package com.briravio.mmgs.outdoor;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.ui.myButton;
import com.briravio.mmgs.ui.myTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class Mapview extends Fragment implements OnMapReadyCallback {

    /**
     * The info window is added to this fragment's own layout and positioned by hand; the map does
     * not draw it.
     */
    public ViewGroup newinfowindow;
    public myTextView infoTitle;
    public TextView tv_blue_distance, tv_blue_timetaken;
    public myButton exbitButton, stampButton;
    public Button routeButton;
    public View.OnClickListener exbitButtonListener, stampButtonListener;
    /**
     * Holds the marker whose window is shown. It is set from the targetspot argument while markers
     * are added, and replaced on every marker click.
     */
    public Marker target;

    private GoogleMap googleMap;
    private myButton indoorButton;
    /**
     * Pin bitmap height in pixels, used to lift the info window above the pin.
     */
    private int pinHeight;
    private HashMap<Marker, Spot> markerSpots = new HashMap<Marker, Spot>();

    public Mapview() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.outdoor_mapview, container, false);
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
        // The stamp button is visible only when specialgameid is exactly the string "true".
        stampButton.setVisibility("true".equals(args.getString("specialgameid")) ? View.VISIBLE : View.GONE);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng position = target.getPosition();
                // Opens a directions URL for the selected marker with ACTION_VIEW. For example,
                // latitude 1.5 and longitude 2.25 give a query ending in destination=1.5,2.25.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + position.latitude + "," + position.longitude)));
            }
        });

        ((FrameLayout) view.findViewById(R.id.infowindow_layout)).addView(newinfowindow,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The window's size is known only after layout, so it is repositioned whenever its bounds
        // change, for example when a longer title widens it.
        newinfowindow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeInfoWindow();
            }
        });

        MapFragment mapFragment = MapFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        // getMapAsync calls onMapReady later, so marker and camera setup wait until then.
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        Bundle args = getArguments();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        Bitmap spotPin = pin(R.drawable.map_pin);
        Bitmap facilityPin = pin(R.drawable.map_pin_green);
        // Both pin kinds are placed using the spot pin's height; the facility pin's own height is
        // not read.
        pinHeight = spotPin.getHeight();
        // Bundle returns null for a missing key, so both spots and f_spot must be present.
        for (Spot spot : args.<Spot>getParcelableArrayList("spots")) {
            addMarker(spot, spotPin, bounds);
        }
        for (Spot spot : args.<Spot>getParcelableArrayList("f_spot")) {
            addMarker(spot, facilityPin, bounds);
        }

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showInfoWindow(marker);
                // Returning true consumes the click, so the map's default info window and camera
                // move for that marker do not happen.
                return true;
            }
        });
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                newinfowindow.setVisibility(View.GONE);
            }
        });
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Repositioning only while the window is visible keeps it attached to its marker
                // while the map pans or zooms.
                if (newinfowindow.getVisibility() == View.VISIBLE) {
                    placeInfoWindow();
                }
            }
        });

        // A matched targetspot wins: the camera centres on it at zoom 17 and opens its window.
        // Otherwise the camera fits all marker positions.
        if (target != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target.getPosition(), 17));
            showInfoWindow(target);
        } else {
            Size size = args.getSize("size");
            // Padding is one eighth of the width, for example 135 pixels for a width of 1080.
            // Passing an explicit size lets this call work before the map view has been laid out.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), size.getWidth(), size.getHeight(), size.getWidth() / 8));
        }
    }

    private Bitmap pin(int drawable) {
        Drawable d = getActivity().getDrawable(drawable);
        // The bitmap size comes from the drawable's intrinsic size, so each pin resource must
        // report positive dimensions.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void addMarker(Spot spot, Bitmap pin, LatLngBounds.Builder bounds) {
        LatLng position = new LatLng(spot.getLat(), spot.getLng());
        Marker marker = googleMap.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(pin))
                .title(spot.getTitle(AppHelper.getInstance(getActivity()).getCurrentLanguage())));
        markerSpots.put(marker, spot);
        bounds.include(position);
        // If several spots share the target id, the last one added becomes target, and facilities
        // are added after spots.
        if (spot.getSpotid().equals(getArguments().getString("targetspot"))) {
            target = marker;
        }
    }

    private void showInfoWindow(Marker marker) {
        target = marker;
        Spot spot = markerSpots.get(marker);
        infoTitle.setText(spot.getTitle(AppHelper.getInstance(getActivity()).getCurrentLanguage()));
        // The exhibit button is shown only for spots whose type is "spot".
        exbitButton.setVisibility(spot.getType().equals("spot") ? View.VISIBLE : View.GONE);
        newinfowindow.setVisibility(View.VISIBLE);
        placeInfoWindow();
    }

    private void placeInfoWindow() {
        Point point = googleMap.getProjection().toScreenLocation(target.getPosition());
        // Centres the window horizontally on the marker and puts its bottom one pin height above
        // the marker point. For example, a 300 by 120 window at point (500, 800) with an 80 pixel
        // pin lands at x 350 and y 600.
        newinfowindow.setX(point.x - newinfowindow.getWidth() / 2);
        newinfowindow.setY(point.y - pinHeight - newinfowindow.getHeight());
    }

    public Spot findCustomMarkerfromMarker(Marker marker) {
        // Returns null for a marker this fragment did not add.
        return markerSpots.get(marker);
    }

    public void setIndoorButtonVisible(boolean visible) {
        indoorButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIndoorButtonOnClickListener(View.OnClickListener listener) {
        indoorButton.setOnClickListener(listener);
    }

    public void clickIndoorButton() {
        // Runs the listener passed to setIndoorButtonOnClickListener, as a tap would.
        indoorButton.performClick();
    }
}
