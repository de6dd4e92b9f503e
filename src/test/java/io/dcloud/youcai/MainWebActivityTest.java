/*
 * Robolectric tests for the main web screen. They cover which page its WebView loads, how incoming
 * intents become JavaScript calls, the back-button sequence, the prompt when notifications are
 * off, network-type reports to the page, the update check with bundle or APK download, and the
 * splash image refresh. One backend per class serves Backend.ROOT and answers /api/app/update with
 * the current update.json, storing each request body in lastUpdateBody. start() waits for that
 * body to appear, so it returns only after the screen's update request has been sent. Before each
 * test the body is cleared and the reply reset to no update.
 */
package io.dcloud.youcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.luck.picture.lib.permissions.RxPermissions;

import io.dcloud.youcai.ui.BaseWebActivity;
import io.dcloud.youcai.ui.MainWebActivity;
import io.sentry.Sentry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainWebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder on external storage where the screen looks for a local dist bundle.
     */
    private final String path = Environment.getExternalStorageDirectory().getPath() + "/youcai";
    /**
     * Written on the server's handler thread and read by the test thread inside await, hence
     * volatile.
     */
    private static volatile String lastUpdateBody;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start().createContext("/api/app/update", exchange -> {
            // The whole request body is read before replying; the reply is read from update.json
            // on each request, so a test changes it by rewriting that file before start().
            lastUpdateBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = java.nio.file.Files.readAllBytes(new File(Backend.ROOT, "update.json").toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @Before
    public void setUp() throws Exception {
        lastUpdateBody = null;
        Backend.put("update.json", "{\"update\":false}");
    }

    @AfterClass
    public static void tearDown() {
        Backend.stop();
    }

    private MainWebActivity start() throws Exception {
        MainWebActivity activity = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        // Blocks until the backend has received the update request, for at most 20 s.
        Backend.await(() -> lastUpdateBody != null);
        return activity;
    }

    private static WebView findWeb(MainWebActivity activity) {
        // The WebView is the first child of the content view.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void startShowsRemotePageUnlessBundleIsReadable() throws Exception {
        MainWebActivity activity = start();
        assertEquals(Constant.webUrl, shadowOf(findWeb(activity)).getLastLoadedUrl());

        // A local index.html alone is not enough; it is loaded only after read permission is
        // granted.
        new File(path, "dist").mkdirs();
        java.nio.file.Files.write(new File(path, "dist/index.html").toPath(), "<html/>".getBytes());
        activity = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        assertEquals(Constant.webUrl, shadowOf(findWeb(activity)).getLastLoadedUrl());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainWebActivity.class).setup().get();
        assertEquals("file:///" + path + "/dist/index.html", shadowOf(findWeb(activity)).getLastLoadedUrl());
    }

    @Test
    public void eachIntentKindReachesThePage() throws Exception {
        // One controller is reused, so each intent reaches the same screen through newIntent.
        ActivityController<MainWebActivity> controller = Robolectric.buildActivity(MainWebActivity.class).setup();
        ShadowWebView web = shadowOf(findWeb(controller.get()));
        // Each row gives the data URI, comma-separated key=value extras, and the JavaScript the
        // page must receive; the query value a%3D1 arrives decoded as a=1.
        String[][] cases = {
                {"youcai://open?name=shop&query=a%3D1", null, "javascript:goQueryFromWX(\"shop\",\"a=1\")"},
                {"youcai://open?name=shop&params=7", null, "javascript:goLinkFromWX(\"shop\",\"7\")"},
                {"youcai://open?name=shop", null, "javascript:goLinkFromWX(\"shop\")"},
                {null, "wxcode=c1", "javascript:loginFromWX(\"c1\")"},
                {null, "notification=1", "javascript:goLink(\"messageList\")"},
                {null, "obj_type=notification", "javascript:goLink(\"messageList\")"},
                {null, "obj_type=goods,obj_id=9", "javascript:goLink(\"goods\",\"9\")"},
                {null, "from=mini,name=shop,params=p", "javascript:goLinkFromWX(\"shop\",\"p\")"},
        };
        for (String[] c : cases) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (c[0] != null) intent.setData(Uri.parse(c[0]));
            if (c[1] != null) {
                // Extras are split on "," and "=", so values here cannot contain those characters;
                // "obj_type=goods,obj_id=9" gives extras goods and 9, which become
                // goLink("goods","9").
                for (String kv : c[1].split(",")) intent.putExtra(kv.split("=")[0], kv.split("=")[1]);
            }
            controller.newIntent(intent);
            assertEquals(c[2], web.getLastEvaluatedJavascript());
        }
    }

    @Test
    public void backClosesMaskThenGoesBackThenAsksTwice() throws Exception {
        MainWebActivity activity = start();
        WebView webView = findWeb(activity);
        BaseWebActivity.JsInterface page = (BaseWebActivity.JsInterface) shadowOf(webView).getJavascriptInterface("android");
        // With topics open, back first hides the mask through evaluated JavaScript; on SDK 18 the
        // same call goes through loadUrl instead.
        page.setOpenTopics(true);
        activity.onBackPressed();
        assertEquals("javascript:hideMask()", shadowOf(webView).getLastEvaluatedJavascript());
        onAndroid(18, activity::onBackPressed);
        assertEquals("javascript:hideMask()", shadowOf(webView).getLastLoadedUrl());

        page.setOpenTopics(false);
        shadowOf(webView).setCanGoBack(true);
        // Once the mask is closed and the page can go back, back calls goBack once.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // With no page history, the first press only shows a toast, and the second finishes the
        // screen.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationsOffOpensTheirSettings() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        MainWebActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settings activity is recorded only after the main looper runs past the button click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void networkChangeTellsThePageItsType() throws Exception {
        MainWebActivity activity = start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Each row is the connection type (null for none), the mobile subtype, and the value sent
        // to the page: none 0, Wi-Fi 1, UMTS 2, LTE 3.
        Object[][] cases = {
                {null, 0, "0"},
                {ConnectivityManager.TYPE_WIFI, 0, "1"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, "2"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "3"},
        };
        for (Object[] c : cases) {
            // Networks are cleared each round so only the one added here is seen when the
            // broadcast is handled.
            shadowOf(cm).clearAllNetworks();
            if (c[0] != null) {
                shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, (Integer) c[0], (Integer) c[1], true, NetworkInfo.State.CONNECTED));
            }
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("javascript:setNetwork ('" + c[2] + "')", shadowOf(findWeb(activity)).getLastEvaluatedJavascript());
        }
        // On SDK 18 the type comes from per-type network info; Wi-Fi connected with mobile
        // disconnected gives 1, sent through loadUrl.
        onAndroid(18, () -> { // Wi-Fi alone
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        });
        assertEquals("javascript:setNetwork ('1')", shadowOf(findWeb(activity)).getLastLoadedUrl());
    }

    /** Runs it as a phone on that Android version would. */
    private static void onAndroid(int sdk, Runnable run) {
        // The real value is restored in finally, so a failing run does not leave later tests on
        // the faked SDK level.
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            run.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    private static byte[] bundleZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream finishes the zip before its bytes are taken; the bundle holds a new
        // index.html and a manifest with version 205.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("dist/index.html"));
            zip.write("<html>new</html>".getBytes());
            zip.putNextEntry(new ZipEntry("dist/manifest.json"));
            zip.write("{\"version\":\"205\"}".getBytes());
        }
        return bytes.toByteArray();
    }

    @Test
    public void updateCheckPostsVersionAndUnpacksOfferedBundle() throws Exception {
        BaseWebActivity.JsInterface page = (BaseWebActivity.JsInterface) shadowOf(findWeb(start())).getJavascriptInterface("android");
        page.saveUserId("u7");
        // The request made while the user id was being saved is discarded so the next start's body
        // is the one checked.
        lastUpdateBody = null;
        new File(path, "dist").mkdirs();
        // The local manifest's version 104 is what the update request reports as AppVersion.
        java.nio.file.Files.write(new File(path, "dist/manifest.json").toPath(), "{\"version\":\"104\"}".getBytes());
        Backend.put("dist.zip", bundleZip());
        // The Java literal gives JSON text with an escaped backslash, so the log value holds a
        // literal backslash followed by n; the dialog must show it as a real line break.
        Backend.put("update.json", "{\"update\":false,\"update_type\":1,\"update_log\":\"修复\\\\n问题\",\"path\":\""
                + Constant.BASE_URL + "dist.zip\"}");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        assertTrue(lastUpdateBody, lastUpdateBody.contains("UserId=u7") && lastUpdateBody.contains("AppVersion=104")
                && lastUpdateBody.contains("PhoneBrand=") && lastUpdateBody.contains("AndroidVersion="));
        Backend.await(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("资源文件更新", shadowOf(dialog).getTitle().toString());
        assertEquals("修复\n问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File manifest = new File(path, "dist/manifest.json");
        // After the dialog's positive button, the new bundle's index.html must replace the old
        // content.
        Backend.await(() -> manifest.exists());
        assertEquals("<html>new</html>", new String(java.nio.file.Files.readAllBytes(new File(path, "dist/index.html").toPath())));
    }

    @Test
    public void apkUpdateDownloadsAndInstalls() throws Exception {
        Backend.put("app.apk", new byte[20000]);
        // The APK is 20000 zero bytes; update true with type 2 is an app update, not a bundle.
        Backend.put("update.json", "{\"update\":true,\"update_type\":2,\"path\":\"" + Constant.BASE_URL + "app.apk\"}");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainWebActivity activity = start();
        assertTrue(lastUpdateBody.contains("AppVersion=1"));
        Backend.await(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        // The app-update dialog cannot be dismissed with back.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(99, install.requestCode);
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        // The install intent is started for request 99 with the APK MIME type, and its file must
        // hold all 20000 bytes.
        assertEquals(20000, new File(install.intent.getData().getPath()).length());

        // Cancelling the install result shows a toast.
        shadowOf(activity).receiveResult(install.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("用户取消了安装包的更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedStorageOrNoUpdateChangesNothing() throws Exception {
        MainWebActivity activity = start();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the default no-update reply, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestDialog());

        // This reply has no "update" key, but type 1 with a path still brings up the dialog.
        Backend.put("update.json", "{\"update_type\":1,\"path\":\"" + Constant.BASE_URL + "dist.zip\"}");
        lastUpdateBody = null;
        activity = start();
        Backend.await(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RxPermissions.RxPermissionsFragment fragment = (RxPermissions.RxPermissionsFragment)
                activity.getFragmentManager().findFragmentByTag("RxPermissions");
        // Write permission is not granted here, so the request goes through the RxPermissions
        // fragment; a denial is delivered to it directly.
        fragment.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请授权访问存储空间权限，否则App无法更新", ShadowToast.getTextOfLatestToast());
        // After the denial a toast asks for storage access, and the update dialog stays open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void splashImageReplacesTheOldOneAndErrorReportingStarts() throws Exception {
        File dir = new File(app.getCacheDir(), "Splash");
        dir.mkdirs();
        File old = new File(dir, "old.png");
        old.createNewFile();
        Backend.put("img/splash1.png", new byte[]{1, 2, 3});
        // The banner list gives the image URL under the key "imageUlr", as the screen reads it.
        Backend.put("api/banner/list", "[{\"imageUlr\":\"" + Constant.BASE_URL + "img/splash1.png\"}]");
        start();
        // The three-byte image is written as splash1.png, the older file in Splash is removed, and
        // error reporting is enabled.
        Backend.await(() -> new File(dir, "splash1.png").length() == 3);
        assertFalse(old.exists());
        assertTrue(Sentry.isEnabled());
    }
}
