/*
 * Draws driving routes through OverlayManager with a line colour fixed for driving.
 */
package io.dcloud.youcai.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends OverlayManager<DrivingRouteLine> {
    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xFF3F7FEF);
    }
}
