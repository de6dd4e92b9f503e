/*
 * Stand-in for the Baidu map SDK, which no registry here serves and which needs a phone's native
 * libraries and Baidu's servers: a renderer, a device's location and the search servers are
 * not rebuilt. Only what the app calls.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map's zoom and/or centre; null leaves that part as it is. */
public class MapStatusUpdate {
    private final Float zoom;
    private final LatLng target;

    MapStatusUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }

    MapStatus apply(MapStatus current) {
        return new MapStatus(zoom != null ? zoom : current.zoom, target != null ? target : current.target);
    }
}
