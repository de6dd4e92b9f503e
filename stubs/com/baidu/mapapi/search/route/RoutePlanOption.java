/*
 * Stand-in for the Baidu map SDK, which no registry here serves and which needs a phone's native
 * libraries and Baidu's servers: a renderer, a device's location and the search servers are
 * not rebuilt. Only what the app calls.
 */
package com.baidu.mapapi.search.route;

/** What the four route options share: the start and end nodes. */
@SuppressWarnings("unchecked")
public class RoutePlanOption<T extends RoutePlanOption<T>> {
    PlanNode from;
    PlanNode to;

    public T from(PlanNode from) {
        this.from = from;
        return (T) this;
    }

    public T to(PlanNode to) {
        this.to = to;
        return (T) this;
    }
}
