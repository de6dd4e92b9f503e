/*
 * Holds one route and draws it on a Baidu map as a single polyline from the route's starting node
 * to its terminal node. The polyline uses the colour passed in by the subclass.
 */
package io.dcloud.youcai.overlayutil;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.Arrays;

/**
 * 路线覆盖物: 把一条路线画到地图上
 */
public class OverlayManager<L extends RouteLine> {
    private final BaiduMap mBaiduMap;
    private final int color;
    private L mRouteLine;

    OverlayManager(BaiduMap baiduMap, int color) {
        this.mBaiduMap = baiduMap;
        this.color = color;
    }

    public void setData(L line) {
        mRouteLine = line;
    }

    public void addToMap() {
        // Nothing is drawn until setData supplies a route, and each call adds another overlay.
        if (mRouteLine == null) {
            return;
        }
        LatLng start = mRouteLine.getStarting().getLocation();
        LatLng end = mRouteLine.getTerminal().getLocation();
        mBaiduMap.addOverlay(new PolylineOptions().points(Arrays.asList(start, end)).color(color));
    }
}
