/*
 * Draws walking routes through OverlayManager with a line colour fixed for walking.
 */
package io.dcloud.youcai.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay extends OverlayManager<WalkingRouteLine> {
    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xFF8A5CF6);
    }
}
