/*
 * Stand-in for the Baidu map SDK, which no registry here serves and which needs a phone's native
 * libraries and Baidu's servers: a renderer, a device's location and the search servers are
 * not rebuilt. Only what the app calls.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Keeps what it is given, so that it can be read back. */
public class BaiduMap {
    private MapStatus mapStatus = new MapStatus(12, null);
    private MyLocationData locationData;
    private final List<PolylineOptions> overlays = new ArrayList<>();

    /** No renderer: the location layer is not drawn. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.apply(mapStatus);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void addOverlay(PolylineOptions options) {
        overlays.add(options);
    }

    public List<PolylineOptions> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
    }
}
