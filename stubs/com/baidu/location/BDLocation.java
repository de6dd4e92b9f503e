/*
 * Stand-in for the Baidu map SDK, which no registry here serves and which needs a phone's native
 * libraries and Baidu's servers: a renderer, a device's location and the search servers are
 * not rebuilt. Only what the app calls.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location location;
    private final String city;

    BDLocation(Location location, String city) {
        this.location = location;
        this.city = city;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public float getDirection() {
        return location.getBearing();
    }

    public String getCity() {
        return city;
    }
}
