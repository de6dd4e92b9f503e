/*
 * Stand-in for the Baidu map SDK, which no registry here serves and which needs a phone's native
 * libraries and Baidu's servers: a renderer, a device's location and the search servers are
 * not rebuilt. Only what the app calls.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.ArrayList;
import java.util.List;

/** After start(), each fix is the device's newest last known location, on the main thread. */
public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            if (best != null) {
                Address a = option.needAddress ? GeoCoder.address(best.getLatitude(), best.getLongitude()) : null;
                BDLocation location = new BDLocation(best, a == null ? null : a.getLocality());
                for (BDAbstractLocationListener listener : listeners) listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) main.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        main.removeCallbacks(locate);
        main.post(locate);
    }

    public void stop() {
        main.removeCallbacks(locate);
    }
}
