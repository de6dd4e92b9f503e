/*
 * Activity whose whole content is a JavaScript-enabled WebView that talks with its page both ways.
 * The page calls into JsInterface, exposed to scripts as window.android. The goLink, goLinkFromWX,
 * goQueryFromWX and loginFromWX methods call page functions of the same name through callPage.
 * Subclasses get the web view, a permission requester and the openTopics flag that the page sets.
 */
package io.dcloud.youcai.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.luck.picture.lib.permissions.RxPermissions;

import org.json.JSONObject;

/**
 * 承载网页的基类
 */
public class BaseWebActivity extends Activity {
    //网页资源目录, dist/ 在其下
    protected String PATH = Environment.getExternalStorageDirectory().getPath() + "/youcai";
    /**
     * Created in onCreate, so the methods that call the page need onCreate to have run first.
     */
    protected WebView webView;
    protected RxPermissions permissions;
    //网页的专题遮罩是否打开
    protected volatile boolean openTopics = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = new RxPermissions(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsInterface(), "android");
        setContentView(webView);
    }

    //网页调用
    public class JsInterface {
        /**
         * JavascriptInterface methods run on a WebView background thread, and that is why
         * openTopics is volatile.
         */
        @JavascriptInterface
        public void setOpenTopics(boolean open) {
            openTopics = open;
        }

        @JavascriptInterface
        public void saveUserId(String userId) {
            // The id is stored under the key userId in the "wan" preferences, and apply writes it
            // to disk asynchronously.
            getSharedPreferences("wan", Context.MODE_PRIVATE).edit().putString("userId", userId).apply();
        }
    }

    public void goLink(String name) {
        callPage("goLink", name);
    }

    public void goLink(String type, String id) {
        callPage("goLink", type, id);
    }

    public void goLinkFromWX(String name) {
        callPage("goLinkFromWX", name);
    }

    public void goLinkFromWX(String name, String params) {
        callPage("goLinkFromWX", name, params);
    }

    public void goQueryFromWX(String name, String query) {
        callPage("goQueryFromWX", name, query);
    }

    public void loginFromWX(String code) {
        callPage("loginFromWX", code);
    }

    //调用网页中同名的 JavaScript 函数
    private void callPage(String function, String... args) {
        StringBuilder js = new StringBuilder("javascript:").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            // JSONObject.quote turns each argument into a quoted, escaped JS string, so
            // callPage("goLink", "a", "b") builds javascript:goLink("a","b").
            js.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
        }
        webView.evaluateJavascript(js.append(')').toString(), null);
    }
}
