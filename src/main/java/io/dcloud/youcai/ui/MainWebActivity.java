/*
 * Hosts the app's main web page and adds native behaviour around it: choosing a local or remote
 * page, routing launch intents into page navigation, handling back presses and reporting network
 * changes to the page through JavaScript. onCreate runs a fixed chain: it loads the page, starts
 * error reporting, asks about notifications, checks for an APK or web-resource update and
 * refreshes the cached splash image. Update choices go from the server reply to showDiyDialog, and
 * then to downloadApp for a new APK or downloadHtml for a new web bundle. The dirPath field is
 * shared between updateSplashBg, which sets it, and fileDownload, which writes into it.
 */
package io.dcloud.youcai.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import io.dcloud.youcai.Constant;
import io.dcloud.youcai.bean.JsonCallback;
import io.dcloud.youcai.update.DownLoaderTask;
import io.dcloud.youcai.util.HProgressDialogUtils;
import io.dcloud.youcai.util.OkGoUpdateHttpUtil;
import io.dcloud.youcai.util.SentryUtils;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainWebActivity extends BaseWebActivity {
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long mPressedTime = 0;
    private static final String TAG = "MainWebActivity";
    /**
     * Kept as a field so the permission observer in showDiyDialog can dismiss the dialog after the
     * download has started.
     */
    private AlertDialog updateDialog;
    /**
     * Created once on the first onResume, then registered on each resume and unregistered on each
     * pause.
     */
    private NetStateChangeReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is loaded before the update check, which may delete the local bundle that
        // loadView just chose.
        loadView();
        SentryUtils.init(getApplicationContext());
        checkNotificationPermission();
        AppUpdate();
        updateSplashBg();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because the routing below reads its URI through getIntent(); without
        // it the old launch intent's data would be used.
        setIntent(intent);
        Log.e(TAG, "uriString: " + intent.toUri(Intent.URI_INTENT_SCHEME));
        String from = intent.getStringExtra("from");
        Log.e(TAG, "onNewIntent: from " + from);
        String wxCode = intent.getStringExtra("wxcode");
        String notification = intent.getStringExtra("notification");
        String type = intent.getStringExtra("obj_type");
        String objId = intent.getStringExtra("obj_id");
        Uri uri = getIntent().getData();
        // Branches are tried in order and only the first match runs: a youcai URI first, then
        // wxcode, the notification extra, obj_type "notification", obj_type with obj_id, and last
        // from "mini".
        if (uri != null && uri.getScheme().equals("youcai")) {
            String name = uri.getQueryParameter("name");
            String params = uri.getQueryParameter("params");
            String query = uri.getQueryParameter("query");
            // When name is present, query wins over params; a URI with only params and no name
            // triggers nothing.
            if (query != null && name != null) {
                goQueryFromWX(name, query);
            } else if (params != null && name != null) {
                goLinkFromWX(name, params);
            } else if (name != null) {
                goLinkFromWX(name);
            }

        } else if (wxCode != null) {
            loginFromWX(wxCode);
        } else if (notification != null) {
            goLink("messageList");
        } else if (type != null && type.equals("notification")) {
            goLink("messageList");
        } else if (type != null && objId != null) {
            goLink(type, objId);
        } else if (from != null && from.equals("mini")) {
            String naviName = intent.getStringExtra("name");
            String naviParams = intent.getStringExtra("params");
            goLinkFromWX(naviName, naviParams);
        }

    }


    private void loadView() {
        // The local bundle is used only when its index.html exists and storage read permission is
        // granted; if either fails, the remote Constant.webUrl is loaded.
        if (new File(PATH + "/dist/index.html").exists() && permissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            webView.loadUrl("file:///" + PATH + "/dist/index.html");
        } else {
            webView.loadUrl(Constant.webUrl);
        }
        Log.e(TAG, "webView loadView: ");

    }

    @Override
    public void onBackPressed() {
        long mNowTime = System.currentTimeMillis();
        // While openTopics is set, a back press only asks the page to hide its mask; it neither
        // navigates back nor counts toward exit.
        if (openTopics) {
            // evaluateJavascript exists only from API 19 (KITKAT), so older devices run the same
            // script through a javascript: URL.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.loadUrl("javascript:hideMask()");
            } else {
                webView.evaluateJavascript("javascript:hideMask()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.e(TAG, "onReceiveValue: " + s);
                    }
                });
            }
        } else
            //如果WebView中有可以返回的页面就返回上一页
            if (webView.canGoBack()) {
                webView.goBack();
            } else if ((mNowTime - mPressedTime) > 2000) {
                Toast.makeText(MainWebActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mPressedTime = mNowTime;
            } else {
                finish();
            }

    }

    private void checkNotificationPermission() {
        // The dialog is shown only when notifications are off for this app, and it is shown on
        // every onCreate while they stay off.
        boolean isEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!isEnabled) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("有才猫想给您发送通知")
                    .setMessage("通知帮助您了解更多精彩内容,请在“通知”中打开通知权限")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent localIntent = new Intent();
                            // Each API range needs its own way to open the settings screen: from
                            // API 26 the package goes in the platform extra, on 21–25 in
                            // app_package and app_uid, and on 19 and older versions the
                            // app-details screen is opened by package URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // android 8.0引导
                                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                localIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());

                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // android 5.0-7.1
                                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                localIntent.putExtra("app_package", getPackageName());
                                localIntent.putExtra("app_uid", getApplicationInfo().uid);
                            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                localIntent.setData(Uri.parse("package:" + getPackageName()));
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            }
                            startActivity(localIntent);
                        }
                    })
                    .create();
            alertDialog.show();
            // getButton returns the buttons only after show(), so the colours are set after the
            // dialog is displayed.
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    Color.BLACK);
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    Color.BLACK);
        }
    }

    @Override
    protected void onResume() {
        if (receiver == null) {
            receiver = new NetStateChangeReceiver();
        }
        //监听网络
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onPause, so the receiver is registered only while the
        // activity is in the foreground and is never registered twice.
        registerReceiver(receiver, mFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }


    private class NetStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("网络状态发生变化");
            // The value sent to the page: 0 no connection, 1 Wi-Fi, 2 or 3 mobile.
            int netType = 0;//0代表没有网络，1代表wifi网络，2、3代表移动网络
            // 获取ConnectivityManager对象
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // 获取WIFI连接的信息
                NetworkInfo wifiNetInfo = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // 获取移动数据连接的信息
                NetworkInfo dataNetInfo = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiNetInfo.isConnected()) {
                    netType = 1;
                } else if (!wifiNetInfo.isConnected() && dataNetInfo.isConnected()) {
                    netType = 2;
                } else {
                    netType = 0;
                }
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // From API 21 every network is scanned, and a connected Wi-Fi sets 1 whatever the
                // order: mobile first (non-UMTS) gives 3, then Wi-Fi overwrites it to 1, while
                // Wi-Fi first blocks the mobile branch through the netType != 1 test.
                Network[] networks = cm.getAllNetworks();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < networks.length; i++) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(networks[i]);
                    sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
                    // Disconnected networks map to -1, so they match neither type and leave
                    // netType unchanged; with no networks at all the result stays 0.
                    int networkType = networkInfo.isConnected() ? networkInfo.getType() : -1;
                    if (networkType == ConnectivityManager.TYPE_WIFI) {
                        netType = 1;
                    } else if (networkType == ConnectivityManager.TYPE_MOBILE && netType != 1) {
                        int netSubtype = networkInfo.getSubtype();
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
                        // Mobile gives 2 only for a UMTS subtype while not roaming; any other
                        // subtype, or roaming, gives 3.
                        netType = (netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
                                && !tm.isNetworkRoaming()) ? 2 : 3;
                    }
                    // The builder is never cleared, so each log inside the loop repeats the text
                    // of every network scanned so far.
                    Log.e(TAG, "onReceive: networkInfo " + sb);
                }
            }
            // The result is pushed to the page's setNetwork function as a quoted string, for
            // example setNetwork ('1'), using the same API-19 split as onBackPressed.
            if (webView != null) {
                Log.e(TAG, "onReceive: netType " + netType);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl("javascript:setNetwork ('" + netType + "')");
                } else {
                    webView.evaluateJavascript("javascript:setNetwork ('" + netType + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            }
        }
    }


    //AppUpdate
    public void AppUpdate() {
        SharedPreferences sharedPreferences = getSharedPreferences("wan", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId", null);
        // The version sent is the web bundle's version read from its manifest, so a resource
        // update can be offered without a new APK.
        String appVersion = PictureFileUtils.readHtmlVersion(PATH + "/dist/manifest.json");
        // A reading of "0" falls back to the installed app's version code as a string, for example
        // code 12 gives "12".
        if (appVersion.equals("0")) {
            appVersion = AppUpdateUtils.getVersionCode(getApplicationContext()) + "";//读取到的网页资源版本号为0时，使用app版本号
        }
        Map<String, String> params = new HashMap<>();
        // userId comes from the "wan" preferences and may be null if none has been stored; it is
        // sent as is.
        params.put("UserId", userId);
        params.put("AppVersion", appVersion);
        params.put("PhoneBrand", Build.BRAND + "/" + Build.MODEL);
        params.put("AndroidVersion", Build.VERSION.RELEASE);
        Log.e(TAG, "AppUpdate: version " + appVersion);
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(MainWebActivity.this)
                .setHttpManager(new OkGoUpdateHttpUtil())
                //更新地址
                .setUpdateUrl(Constant.upDateUrl)
                .setPost(true)
                .setParams(params)
                .build()
                .checkNewApp(new UpdateCallback() {
                    /**
                     *  解析json
                     *
                     * @param json 更新接口返回的json
                     */
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        Log.e(TAG, "update parseJson: " + json);
                        return super.parseJson(json);
                    }

                    @Override
                    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        showDiyDialog(updateApp, updateAppManager);
                    }

                    /**
                     * 网络请求之前
                     */
                    @Override
                    public void onBefore() {
                    }

                    /**
                     * 网路请求之后
                     */
                    @Override
                    public void onAfter() {
                    }

                    /**
                     * 没有新版本
                     */
                    @Override
                    public void noNewApp(String error) {
                    }
                });
    }


    //自定义版本更新提示
    private void showDiyDialog(final UpdateAppBean updateApp, final UpdateAppManager updateAppManager) {
        // isUpdate marks a forced update; updateType 2 means a new APK, and any other value is
        // treated as a web-resource update.
        boolean constraint = updateApp.isUpdate();
        int updateType = updateApp.getUpdateType();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (updateType == 2) {
            builder.setTitle("版本更新");
        } else {
            builder.setTitle("资源文件更新");
        }
        String updateLog = updateApp.getUpdateLog();
        if (!TextUtils.isEmpty(updateLog)){
            // The server text contains literal backslash-n pairs, which are turned into real line
            // breaks before display.
            updateLog = updateLog.replace("\\n", "\n");
            builder.setMessage(updateLog);
        }


        // The null listener only creates the button; the real handler is attached after show(),
        // which keeps the dialog open when the button is pressed.
        builder.setPositiveButton("是", null);
        if (constraint) {//强制更新
            // A forced update has no cancel button and cannot be dismissed with back or an outside
            // tap, so the user can only accept.
            builder.setCancelable(false);
        } else {//不强制更新
            builder.setCancelable(true).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
        }
        updateDialog = builder.create();
        updateDialog.show();
        //重新设置确认按钮的点击监听，点击后dialog不会自动关闭
        updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage write permission is requested on each tap; if it is denied a toast is
                // shown and the dialog stays open so the user can tap again.
                new RxPermissions(MainWebActivity.this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean isAcceptable) {
                        if (isAcceptable) {
                            // The local bundle is deleted for both update types, so after an APK
                            // update loadView falls back to the remote page until a new bundle
                            // exists.
                            if (new File(PATH + "/dist").exists()) {
                                PictureFileUtils.deleteDirectory(PATH + "/dist");
                            }
                            if (updateApp.getUpdateType() == 2) {
                                downloadApp(updateAppManager);
                            } else {
                                String downloadUrl = updateApp.getPath();
                                downloadHtml(downloadUrl);
                            }
                            updateDialog.dismiss();
                        } else {
                            Toast.makeText(MainWebActivity.this, "请授权访问存储空间权限，否则App无法更新", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result for request code 99 is reported to the user; other results are
        // left to the base class.
        if (resultCode == RESULT_CANCELED && requestCode == 99) {
            Toast.makeText(this, "用户取消了安装包的更新", Toast.LENGTH_LONG).show();
        }
    }

    private void downloadHtml(String downloadUrl) {
        // The downloaded resource is handed to DownLoaderTask with the PATH folder as its target,
        // the form loadView later checks under dist.
        new DownLoaderTask(downloadUrl, PATH + "/", MainWebActivity.this, null).execute();
    }

    private void downloadApp(UpdateAppManager updateAppManager) {
        // Download callbacks drive a horizontal progress dialog: onStart opens it, onProgress
        // updates it, and onFinish or onError closes it.
        updateAppManager.download(new DownloadService.DownloadCallback() {

            @Override
            public void onStart() {
                HProgressDialogUtils.showHorizontalProgressDialog(MainWebActivity.this, "下载进度", false);
            }

            /*
             * 更新进度条
             *
             * @param progress 进度
             * @param total    总计
             */
            @Override
            public void onProgress(float progress, long total) {
                // Progress arrives as a fraction and is scaled to a percentage, for example 0.437
                // becomes Math.round(43.7) = 44.
                HProgressDialogUtils.setProgress(Math.round(progress * 100));

            }

            @Override
            public void setMax(long total) {

            }

            /*
             * 下载完成
             *
             * @param file 下载的新apk文件
             */
            @Override
            public boolean onFinish(File file) {
                HProgressDialogUtils.cancel();
                // Returning true lets the update library go on with its own handling of the
                // finished file.
                return true;
            }

            /*
             * 下载异常
             *
             * @param msg 异常信息
             */
            @Override
            public void onError(String msg) {
                Toast.makeText(MainWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                HProgressDialogUtils.cancel();
            }

            /*
             * 当app处于前台时，准备弹出安装提示页面时触发
             * @param file 下载完的最新apk
             */
            @Override
            public boolean onInstallAppAndAppOnForeground(File file) {
                // Installation is started here when the app is in the foreground, and returning
                // false stops the library from starting it a second time.
                AppUpdateUtils.installApp(MainWebActivity.this, file);
                return false;
            }
        });

    }


    //Splash背景更新
    private String dirPath;

    private void updateSplashBg() {
        dirPath = PictureFileUtils.getDiskCacheDir(this, "Splash");
        // The request is tagged with this activity, so OkGo can find it by that tag later.
        OkGo.<String>get(Constant.SPLASH_BACKGROUD_URL).tag(this).params("BannerPosition", "5").execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // The old splash files are deleted before the reply is parsed, so a reply with bad
                // JSON or an empty URL leaves no cached image.
                PictureFileUtils.deleteDirectory(dirPath);//删除旧文件
                try {
                    JSONArray jsonArray = new JSONArray(body);
                    // Only the first array element is used; an empty array makes getJSONObject
                    // throw JSONException, which is caught and only printed.
                    JSONObject object = jsonArray.getJSONObject(0);
                    // The key is spelled imageUlr; a reply without that key also throws and lands
                    // in the catch.
                    String url = object.getString("imageUlr");
                    if (!TextUtils.isEmpty(url)) {
                        fileDownload(url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void fileDownload(String url) {
        // The local file name is the last path segment of the URL, so a new image with the same
        // name replaces the old one in dirPath.
        final String fileName = GetFileName(url);
        // The OkGo file callback is wrapped in an Observable: progress becomes onNext, success
        // becomes onComplete and failure becomes onError with the request's exception.
        io.reactivex.Observable.create(new ObservableOnSubscribe<Progress>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Progress> e) throws Exception {
                OkGo.<File>get(url).execute(new FileCallback(dirPath, fileName) {

                    @Override
                    public void onSuccess(Response<File> response) {
                        e.onComplete();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        e.onError(response.getException());
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        e.onNext(progress);
                    }

                });
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(@NonNull Disposable disposable) throws Exception {
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Progress>() {

            @Override
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            @Override
            public void onNext(@NonNull Progress progress) {
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete() {
            }

        });
    }

    private String GetFileName(String urlStr) {

        StringTokenizer st = new StringTokenizer(urlStr, "/");

        // With a trailing slash the last token is the folder, so ".../img/" returns "img"; a
        // string with no tokens, such as "" or "/", is returned unchanged.
        while (st.hasMoreTokens()) {

            urlStr = st.nextToken();

        }
        return urlStr;

    }
}
