// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: makes map status updates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
        return new MapStatusUpdate(target, zoom);
    }

    // Centres the bounds and zooms in as far as they still fit in width x height pixels.
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        double north = BaiduMap.y(bounds.northeast.latitude), south = BaiduMap.y(bounds.southwest.latitude);
        double east = BaiduMap.x(bounds.northeast.longitude), west = BaiduMap.x(bounds.southwest.longitude);
        double scale = Math.min(width / (east - west), height / (south - north)) / BaiduMap.TILE;
        float zoom = (float) Math.min(Math.log(scale) / Math.log(2), BaiduMap.MAX_ZOOM);
        return new MapStatusUpdate(new LatLng(BaiduMap.latitude((north + south) / 2), BaiduMap.longitude((east + west) / 2)), zoom);
    }
}
