/*
 * Draws cycling routes through OverlayManager, fixing the line colour for this kind of route.
 */
package io.dcloud.youcai.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.BikingRouteLine;

public class BikingRouteOverlay extends OverlayManager<BikingRouteLine> {
    public BikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xFFF0A020);
    }
}
