package io.dcloud.youcai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import io.dcloud.youcai.ui.MainWebActivity;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (see README): the backend stand-in serves stubs/backend/www,
 * the launcher starts as Android starts it, and the page it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        HttpServer server = BackendServer.start(new File("stubs/backend/www"), URI.create(Constant.BASE_URL).getPort());
        try {
            MainWebActivity activity = Robolectric.buildActivity(MainWebActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("MainWebActivity shows " + shadowOf(web).getLastLoadedUrl());
        } finally {
            server.stop(0);
        }
    }
}
