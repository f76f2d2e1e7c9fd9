// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: the map of a MapView, with its
// markers, info window and view point (centre and zoom level on a Web Mercator plane 256 * 2^zoom pixels wide).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {
    static final double TILE = 256;
    static final float MAX_ZOOM = 21;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapView mapView;
    final ArrayList<Marker> markers = new ArrayList<Marker>();
    InfoWindow infoWindow;
    private LatLng center = new LatLng(0, 0);
    private float zoom = 3;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Returns Marker here, whereas the Baidu SDK's addOverlay returns the base type Overlay, which
     * callers cast.
     */
    public Marker addOverlay(MarkerOptions options) {
        ImageView view = new ImageView(mapView.getContext());
        view.setImageBitmap(options.icon.bitmap);
        view.setContentDescription(options.title);
        final Marker marker = new Marker(options.position, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        markers.add(marker);
        mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        zoom = update.zoom;
        mapView.requestLayout();
    }

    Point toScreen(LatLng point) {
        double scale = TILE * Math.pow(2, zoom);
        return new Point((int) Math.round((x(point.longitude) - x(center.longitude)) * scale + mapView.getWidth() / 2.0),
                (int) Math.round((y(point.latitude) - y(center.latitude)) * scale + mapView.getHeight() / 2.0));
    }

    void click(float px, float py) {
        double scale = TILE * Math.pow(2, zoom);
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(new LatLng(latitude(y(center.latitude) + (py - mapView.getHeight() / 2.0) / scale),
                    longitude(x(center.longitude) + (px - mapView.getWidth() / 2.0) / scale)));
        }
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
