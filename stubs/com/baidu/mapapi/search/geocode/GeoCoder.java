/*
 * Stand-in for the Baidu map SDK, which no registry here serves and which needs a phone's native
 * libraries and Baidu's servers: a renderer, a device's location and the search servers are
 * not rebuilt. Only what the app calls.
 */
package com.baidu.mapapi.search.geocode;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/** Reverse geocodes with Android's Geocoder; the answer comes on the main thread. */
public class GeoCoder {
    private static Geocoder geocoder;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(
                addressLine(option.location.latitude, option.location.longitude));
        return main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
    }

    /** The first address Android knows for the point, or null. */
    public static Address address(double latitude, double longitude) {
        try {
            List<Address> list = geocoder().getFromLocation(latitude, longitude, 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (IOException e) {
            return null;
        }
    }

    private static String addressLine(double latitude, double longitude) {
        Address a = address(latitude, longitude);
        return a == null ? null : a.getAddressLine(0);
    }

    /** The one Android Geocoder that the SDK asks. */
    public static synchronized Geocoder geocoder() {
        if (geocoder == null) geocoder = new Geocoder(application());
        return geocoder;
    }

    /** The SDK is given no Context: it uses the running application's. */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void destroy() {
        listener = null;
    }
}
