/*
 * Server addresses and the error-reporting DSN, loaded once at class initialisation from
 * youcai.properties on the classpath. Each endpoint URL is the backend value with a path appended.
 */
package io.dcloud.youcai;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 后台地址: read from the setting youcai.properties.
 */
public class Constant {
    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = Constant.class.getResourceAsStream("/youcai.properties")) {
            // SETTINGS must be loaded before the field initialisers below read it, and static
            // initialisers run in text order.
            SETTINGS.load(in);
        } catch (IOException e) {
            // A failed read makes class initialisation fail, so any use of Constant then fails.
            throw new IllegalStateException("youcai.properties", e);
        }
    }

    public static final String BASE_URL = SETTINGS.getProperty("backend");
    public static final String SENTRY_DSN = SETTINGS.getProperty("sentry.dsn");

    //网页地址
    public static final String webUrl = BASE_URL + "index.html";
    //版本更新
    public static final String upDateUrl = BASE_URL + "api/app/update";
    //启动页背景
    public static final String SPLASH_BACKGROUD_URL = BASE_URL + "api/banner/list";
    //在线音乐
    public static final String MUSIC_LIST_URL = BASE_URL + "api/music/list";
}
