/*
 * Drives the route-planning screen under Robolectric, with map classes that draw nothing and keep
 * what they are given, so assertions read state back from the BaiduMap inside the screen's
 * MapView. open() fakes the geocoder result, the device's last known GPS fix and the location
 * permission, then launches toward a fixed destination. Each test then clicks tabs or buttons,
 * idles the main looper, and checks texts, overlays, toasts and started intents.
 */
package io.dcloud.youcai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.luck.picture.lib.permissions.RxPermissions;

import io.dcloud.youcai.R;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<RoutePlanActivity> controller;

    /** Destination 39.99,116.40; the device at 39.90,116.40: 10.01 km apart. */
    private RoutePlanActivity open(boolean granted, boolean address) {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, "北京市东城区景山前街4号");
        a.setLocality("北京市");
        // With address false the geocoder yields no address, which leads to the fallback label
        // checked in otherMapOpensInstalledAppOrToastsAndBackCloses.
        shadowOf(GeoCoder.geocoder()).setFromLocation(address ? Collections.singletonList(a) : Collections.emptyList());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.90);
        here.setLongitude(116.40);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Without the grant, a permission request is left open in a fragment tagged RxPermissions,
        // which refusedLocationToastsAndSearchesNothing answers by hand.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, RoutePlanActivity.class).putExtra("latitude", 39.99).putExtra("longitude", 116.40);
        controller = Robolectric.buildActivity(RoutePlanActivity.class, intent).setup();
        // Location fixes are posted to the main looper, so idling here delivers the first fix and
        // the route work it triggers before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String text(RoutePlanActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static BaiduMap map(RoutePlanActivity a) {
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

    @Test
    public void locationFixShowsAddressTimesDistanceAndDrivingRoute() {
        RoutePlanActivity a = open(true, true);
        assertEquals("北京市东城区景山前街4号", text(a, R.id.end));
        // Matches getTime(10, 40) below: 10 km at 40 is a quarter hour, and 10.01 km rounds to the
        // same 15 minutes.
        assertEquals("15分钟", text(a, R.id.drive_time));
        assertEquals("24分钟", text(a, R.id.transit_time));
        assertEquals("1.7小时", text(a, R.id.walk_time));
        assertEquals("43分钟", text(a, R.id.bike_time));
        assertEquals("全程10.01千米,预计15分钟", text(a, R.id.total_length));
        assertTrue(a.findViewById(R.id.drive).isSelected());
        assertEquals(1, map(a).getOverlays().size());
        // The map starts at zoom 12 and a bounds update keeps the zoom, so 13 shows that the
        // screen set the zoom itself.
        assertEquals(13f, map(a).getMapStatus().zoom, 0);
        assertEquals(39.90, map(a).getLocationData().latitude, 1e-9);

        // Destroy clears the map's overlays but not its location data, so the read below still
        // sees the last fix; six idle seconds let any rescheduled fix run, and the moved latitude
        // would show if locating had not stopped.
        controller.destroy();
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(39.95);
        // One millisecond newer than the first fix, so the newest-by-time choice would pick it.
        moved.setTime(System.currentTimeMillis() + 1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, moved);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("no fixes once closed", 39.90, map(a).getLocationData().latitude, 1e-9);
    }

    @Test
    public void modeTabsSearchHighlightAndDropStaleResults() {
        RoutePlanActivity a = open(true, true);
        int[][] tabs = {{R.id.bus_layout, R.id.transit}, {R.id.walk_layout, R.id.walk}, {R.id.bike_layout, R.id.bike}};
        String[] times = {"24分钟", "1.7小时", "43分钟"};
        for (int i = 0; i < tabs.length; i++) {
            // Each click starts a search and idling lets it finish; exactly one overlay means the
            // earlier route was removed before the new one was drawn.
            a.findViewById(tabs[i][0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.findViewById(tabs[i][1]).isSelected());
            assertTrue(!a.findViewById(R.id.drive).isSelected());
            assertEquals("全程10.01千米,预计" + times[i], text(a, R.id.total_length));
            assertEquals(1, map(a).getOverlays().size());
        }
        // No idle between the clicks, so the walk search is still pending when the drive one
        // starts; after idling only one overlay may remain, and its colour tells which search drew
        // it.
        a.findViewById(R.id.walk_layout).performClick();
        a.findViewById(R.id.drive_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map(a).getOverlays().size());
        assertEquals(0xFF3F7FEF, map(a).getOverlays().get(0).getColor());
    }

    @Test
    public void refusedLocationToastsAndSearchesNothing() {
        RoutePlanActivity interrupted = open(false, true);
        ((RxPermissions.RxPermissionsFragment) interrupted.getFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(42, new String[0], new int[0]);
        // An empty result, as when a request is interrupted, must count as a refusal.
        assertEquals(interrupted.getString(R.string.location_deny), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(interrupted, R.id.total_length));
        // Reset so the next toast check cannot pass on this toast.
        ShadowToast.reset();
        RoutePlanActivity a = open(false, true);
        ((RxPermissions.RxPermissionsFragment) a.getFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(42, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.location_deny), ShadowToast.getTextOfLatestToast());
        // With location refused, choosing a mode must search nothing: no summary text and no
        // overlay.
        a.findViewById(R.id.drive_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(a, R.id.total_length));
        assertTrue(map(a).getOverlays().isEmpty());
    }

    @Test
    public void otherMapOpensInstalledAppOrToastsAndBackCloses() {
        RoutePlanActivity a = open(true, false);
        assertEquals("商家位置", text(a, R.id.end));
        a.findViewById(R.id.goto_othermap).performClick();
        assertEquals("手机未安装地图应用", ShadowToast.getTextOfLatestToast());

        // Packages accumulate across iterations, so with several installed the expected URI is
        // that of the latest one in this array.
        String[] apps = {"com.tencent.map", "com.autonavi.minimap", "com.baidu.BaiduMap"};
        String[] uris = {"qqmap://map/routeplan?type=drive&to=多录商家", "androidamap://route", "baidumap://map/geocoder?location=39.99,116.4"};
        for (int i = 0; i < apps.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = apps[i];
            shadowOf(app.getPackageManager()).installPackage(info);
            a.findViewById(R.id.goto_othermap).performClick();
            String uri = shadowOf(a).getNextStartedActivity().getData().toString();
            assertTrue(uri, uri.startsWith(uris[i]));
        }
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void timeDistanceAndZoomRules() {
        RoutePlanActivity a = open(true, true);
        assertEquals("15分钟", a.getTime(10, 40));
        // 50 km at 40 is 1.25 hours, so a time over an hour is expected in hours to one decimal.
        assertEquals("1.3小时", a.getTime(50, 40));
        // 0.35 km is expected in metres and 2.5 km in kilometres, both with two decimals.
        assertEquals("350.00米", a.getDistanceString(0.35));
        assertEquals("2.50千米", a.getDistanceString(2.5));
    }
}
