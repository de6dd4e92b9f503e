/*
 * Stand-in for the Baidu map SDK, which no registry here serves and which needs a phone's native
 * libraries and Baidu's servers: a renderer, a device's location and the search servers are
 * not rebuilt. Only what the app calls.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {
    public DrivingRouteLine(PlanNode starting, PlanNode terminal) {
        super(starting, terminal);
    }

    /** Traffic is not known without the servers. */
    public int getCongestionDistance() {
        return 0;
    }

    public int getLightNum() {
        return 0;
    }

    public java.util.List<PlanNode> getWayPoints() {
        return java.util.Collections.emptyList();
    }
}
