/*
 * Stand-in for the push service's client library (com.kidosc.pushlibrary), which no registry
 * here serves; the push service itself is a server that is not rebuilt.
 * One push event as the push service sends it: its kind, title, content and extras.
 */
package com.kidosc.pushlibrary.model;

import java.io.Serializable;

public class ReceiverInfo implements Serializable {
    public static final String NOTIFICATION = "notification";
    public static final String NOTIFICATION_CLICK = "notification_click";
    public static final String MESSAGE = "message";
    public static final String TOKEN = "token";
    public static final String INIT_RESULT = "init_result";
    public static final String ALIAS = "alias";
    public static final String LOGOUT = "logout";

    private final String pushType;
    private final String title;
    private final String content;
    private final String extra;

    public ReceiverInfo(String pushType, String title, String content, String extra) {
        this.pushType = pushType;
        this.title = title;
        this.content = content;
        this.extra = extra;
    }

    public String getPushType() {
        return pushType;
    }

    @Override
    public String toString() {
        return "ReceiverInfo{pushType=" + pushType + ", title=" + title + ", content=" + content
                + ", extra=" + extra + "}";
    }
}
