/*
 * Stand-in for the Baidu map SDK, which no registry here serves and which needs a phone's native
 * libraries and Baidu's servers: a renderer, a device's location and the search servers are
 * not rebuilt. Only what the app calls.
 */
package com.baidu.mapapi.search.core;

import java.util.Collections;
import java.util.List;

/** A route search's answer: its route lines; no address suggestions without the servers. */
public class RouteResult<L extends RouteLine> extends SearchResult {
    private final List<L> routeLines;

    public RouteResult(List<L> routeLines) {
        this.routeLines = routeLines;
    }

    public List<L> getRouteLines() {
        return routeLines;
    }

    public Object getSuggestAddrInfo() {
        return null;
    }

    public static <L extends RouteLine> List<L> one(L line) {
        return Collections.singletonList(line);
    }
}
