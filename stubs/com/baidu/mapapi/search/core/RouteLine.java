/*
 * Stand-in for the Baidu map SDK, which no registry here serves and which needs a phone's native
 * libraries and Baidu's servers: a renderer, a device's location and the search servers are
 * not rebuilt. Only what the app calls.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.search.route.PlanNode;

/** A route from the starting node to the terminal node. */
public class RouteLine {
    private final PlanNode starting;
    private final PlanNode terminal;

    public RouteLine(PlanNode starting, PlanNode terminal) {
        this.starting = starting;
        this.terminal = terminal;
    }

    public PlanNode getStarting() {
        return starting;
    }

    public PlanNode getTerminal() {
        return terminal;
    }

    public int describeContents() {
        return 0;
    }
}
