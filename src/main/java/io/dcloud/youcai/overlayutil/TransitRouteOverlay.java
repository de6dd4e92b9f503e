/*
 * Draws transit routes through OverlayManager with a line colour fixed for transit.
 */
package io.dcloud.youcai.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends OverlayManager<TransitRouteLine> {
    public TransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xFF2DB36E);
    }
}
