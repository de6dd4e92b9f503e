/*
 * Shows a map that plans a route from the device's current location to a destination passed in the
 * launching intent, and can hand that destination to an installed map app. onCreate reads the
 * destination, starts a reverse geocode for its address and asks for location permission. Each
 * location fix then updates the start node and city, repeats the search for the selected travel
 * mode, frames both points on the map, and recomputes the straight-line distance and the estimated
 * times. The route listener draws the first returned route only while its mode still equals
 * nowSearchType, which the mode tabs and the location callback share. The arg map is filled from
 * the intent and the geocode result, and the external-map launchers read it.
 */
package io.dcloud.youcai.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jaeger.library.StatusBarUtil;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.ScreenUtils;

import io.dcloud.youcai.R;
import io.dcloud.youcai.overlayutil.BikingRouteOverlay;
import io.dcloud.youcai.overlayutil.DrivingRouteOverlay;
import io.dcloud.youcai.overlayutil.TransitRouteOverlay;
import io.dcloud.youcai.overlayutil.WalkingRouteOverlay;
import io.dcloud.youcai.util.BaiduLocationUtil;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路线规划页
 */

@SuppressWarnings("all")
public class RoutePlanActivity extends Activity {
    private static final String TAG = "RoutePlanActivity";
    private TextView drive_time;
    private TextView bike_time;
    private TextView walk_time;
    private TextView bus_time;
    private LinearLayout drive_layout;
    private LinearLayout bus_layout;
    private LinearLayout walk_layout;
    private LinearLayout bike_layout;
    private TextView bike;//骑行
    private TextView bus;//公交
    private TextView walk;//步行
    private TextView drive;//驾车
    private TextView end;//终点

    MapView mMapView = null;    // 地图View
    /**
     * Obtained from mMapView in onCreate; every route overlay, camera move and location marker
     * goes through it.
     */
    BaiduMap mBaidumap = null;
    // 搜索相关
    RoutePlanSearch mSearch = null;    // 路线搜索模块

    /**
     * Reverse geocoder for the destination. Its result only changes the destination label and the
     * name sent to external map apps.
     */
    GeoCoder infoSearch = null;
    /**
     * -1 until a mode is chosen, then 1 driving, 2 transit, 3 walking, 4 cycling. The route
     * listener compares against it, so a result that arrives after the user switched modes is not
     * drawn. The location callback uses it to repeat the search for the current mode.
     */
    int nowSearchType = -1; // 当前进行的检索类型
    /**
     * enNode is fixed from the intent in onCreate. stNode stays null until the first location fix,
     * and searchButtonProcess starts no search while it is null.
     */
    PlanNode stNode, enNode;
    /**
     * String parameters for the external map launchers, keyed by GCJ02_LAT, GCJ02_LNG and
     * DESTINATION. The coordinates are stored as text through string concatenation. The
     * destination name starts as a fixed label until the reverse geocode replaces it.
     */
    Map<String,String> arg = new HashMap<>();
    /**
     * Package names that checkInstalledPackage probes and goToMap compares; MAP_PACKAGES sets the
     * order that decides which app opens.
     */
    public final static String AUTONAVI_PACKAGENAME = "com.autonavi.minimap";
    public final static String BAIDUMAP_PACKAGENAME = "com.baidu.BaiduMap";
    public final static String QQMAP_PACKAGENAME = "com.tencent.map";
    /**
     * These are keys into arg, not values. The Baidu launch URI tags the coordinates as
     * coord_type=gcj02, so the latitude and longitude passed in the intent are expected in that
     * system.
     */
    private final static String GCJ02_LAT = "gd_lat";
    private final static String GCJ02_LNG = "gd_lng";
    private final static String DESTINATION = "destination";
    /**
     * Straight-line distance in kilometres from the latest fix to the destination. Every time
     * estimate is derived from it, and distance holds its formatted text.
     */
    private double dis;//两点之间距离(km)
    private String distance;//String类型距离
    private String city;//城市
    /**
     * Cleared after the first fix, so the zoom to level 16 and the recentering run only once.
     */
    private boolean isFirstLocation = true;
    private TextView total_length;//总长度
    //默认MapStatusUpdateFactory.zoomTo(level); 缩放级别范围为3-21级，具体级别的比例尺对照表
    // 20米   50米  100米  200米   500米   1KM    2KM    5KM    10KM   20KM   25KM
    private int[] distanceArr = {20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000,
            25000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000, 10000000};

    /**
     * Paired by index with distanceArr: the distance band at index i maps to zoom levelArr[i].
     * Both arrays must keep the same length (19) and order.
     */
    private int[] levelArr = {21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3};


    /**
     * Receives the reverse geocode started in onCreate. This class only ever requests a reverse
     * geocode, so only onGetReverseGeoCodeResult does any work.
     */
    private OnGetGeoCoderResultListener locationInfolistener = new OnGetGeoCoderResultListener() {
        // 获取地址相关的结果
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result != null) {
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                }
            }
        }

        // 获取反向地址相关的结果
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // On a null or failed result the label falls back to a generic text, and arg keeps its
            // initial destination name, so external apps still get a name.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                end.setText("商家位置");
                return;
            }
            // The address becomes both the on-screen label and the destination name sent to
            // external map apps.
            arg.put(DESTINATION, result.getAddress());
            end.setText(result.getAddress());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routeplan);
        ScreenUtils.setLightMode(this);//设置状态栏字体颜色为深色
        StatusBarUtil.setColor(RoutePlanActivity.this, getResources().getColor(R.color.white), 0);
        // The extras must be present, because getExtras() returning null would throw on the next
        // line. A missing latitude or longitude key reads as 0.0 through Bundle.getDouble.
        Bundle b = getIntent().getExtras();
        double latitude = b.getDouble("latitude");
        double longitude = b.getDouble("longitude");
        // The destination is fixed here for the life of the activity; only the start node changes
        // with each location fix.
        enNode = PlanNode.withLocation(new LatLng(latitude, longitude));
        arg.put(GCJ02_LAT, ""+latitude);
        arg.put(GCJ02_LNG, ""+longitude);
        arg.put(DESTINATION, "多录商家");

        drive_layout = findViewById(R.id.drive_layout);
        bus_layout = findViewById(R.id.bus_layout);
        walk_layout = findViewById(R.id.walk_layout);
        bike_layout = findViewById(R.id.bike_layout);
        bus = findViewById(R.id.transit);
        bike = findViewById(R.id.bike);
        drive = findViewById(R.id.drive);
        walk = findViewById(R.id.walk);
        end = findViewById(R.id.end);

        total_length = findViewById(R.id.total_length);
        bus_time = findViewById(R.id.transit_time);
        bike_time = findViewById(R.id.bike_time);
        drive_time = findViewById(R.id.drive_time);
        walk_time = findViewById(R.id.walk_time);

        // The reverse geocode runs asynchronously. Until it answers, arg holds the default
        // destination name.
        infoSearch = GeoCoder.newInstance();
        // 设置反地理编码结果监听
        infoSearch.setOnGetGeoCodeResultListener(locationInfolistener);
        // 发起检索请求
        infoSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));

        findViewById(R.id.goto_othermap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMap();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 地图初始化
        mMapView = findViewById(R.id.map);
        mBaidumap = mMapView.getMap();
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // The route listener is registered here. No search is issued until a location fix or a tab
        // tap, so every result reaches the listener.
        mSearch.setOnGetRoutePlanResultListener(listener);

        // Enables the my-location layer, which draws the MyLocationData set on each fix.
        mBaidumap.setMyLocationEnabled(true);
        // Location starts only after the permission request resolves, so stNode and city stay null
        // until a fix arrives.
        bdLocation(new MylocationListener());
    }

    /**
     * 发起路线规划搜索
     *
     * @param v
     */
    public void searchButtonProcess(View v) {
        // 清除地图上的路线
        mBaidumap.clear();

        // A tap before any location fix has no start point. The map has already been cleared
        // above, and the tab highlight and time text stay as they were.
        if(stNode == null){
            return;
        }
        // 处理搜索按钮响应
        if (v.getId() == R.id.drive_layout) {
            // Each branch stores its mode before searching, so the asynchronous result can be
            // matched against it in the route listener. The four branches differ only in mode
            // number, search call, highlighted views and assumed speed.
            nowSearchType = 1;
            mSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(stNode).to(enNode));
            drive.setSelected(true);
            bike.setSelected(false);
            walk.setSelected(false);
            bus.setSelected(false);

            drive_time.setSelected(true);
            bike_time.setSelected(false);
            walk_time.setSelected(false);
            bus_time.setSelected(false);
            // The same red underline drawable marks the selected time label; the other three
            // labels get none.
            Drawable img_d = getResources().getDrawable(R.drawable.rount_red_line);
            // setCompoundDrawables uses the drawable's bounds as given, so without this 70 by 5
            // pixel box the underline would not show.
            img_d.setBounds(0, 0, 70, 5);
            drive_time.setCompoundDrawables(null, null, null, img_d);
            bike_time.setCompoundDrawables(null, null, null, null);
            walk_time.setCompoundDrawables(null, null, null, null);
            bus_time.setCompoundDrawables(null, null, null, null);

            // setText replaces the old text rather than appending to it, so switching tabs does
            // not pile up text. distance and dis come from the most recent location fix.
            total_length.setText("全程" + distance + ",预计");
            // 按照汽车 40公里/小时 计算时间
            String time = getTime(dis, 40);
            SpannableString ss = new SpannableString(time);
            // The span enlarges only the time part, to 36 pixels, after the plain prefix.
            ss.setSpan(new AbsoluteSizeSpan(36), 0, time.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            total_length.append(ss);//拼接
        } else if (v.getId() == R.id.bus_layout) {
            nowSearchType = 2;
            // Transit is the only search that also needs the city, which is taken from the latest
            // fix.
            mSearch.transitSearch((new TransitRoutePlanOption())
                    .from(stNode).city(city).to(enNode));
            bus.setSelected(true);
            bike.setSelected(false);
            walk.setSelected(false);
            drive.setSelected(false);

            bus_time.setSelected(true);
            bike_time.setSelected(false);
            walk_time.setSelected(false);
            drive_time.setSelected(false);
            Drawable img_d = getResources().getDrawable(R.drawable.rount_red_line);
            img_d.setBounds(0, 0, 70, 5);
            bus_time.setCompoundDrawables(null, null, null, img_d);
            bike_time.setCompoundDrawables(null, null, null, null);
            walk_time.setCompoundDrawables(null, null, null, null);
            drive_time.setCompoundDrawables(null, null, null, null);

            total_length.setText("全程" + distance + ",预计");
            // 按照公交 25公里/小时 计算时间
            String time = getTime(dis, 25);
            SpannableString ss = new SpannableString(time);
            ss.setSpan(new AbsoluteSizeSpan(36), 0, time.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            total_length.append(ss);//拼接
        } else if (v.getId() == R.id.walk_layout) {
            nowSearchType = 3;
            mSearch.walkingSearch((new WalkingRoutePlanOption())
                    .from(stNode).to(enNode));
            walk.setSelected(true);
            drive.setSelected(false);
            bike.setSelected(false);
            bus.setSelected(false);

            walk_time.setSelected(true);
            drive_time.setSelected(false);
            bike_time.setSelected(false);
            bus_time.setSelected(false);
            Drawable img_d = getResources().getDrawable(R.drawable.rount_red_line);
            img_d.setBounds(0, 0, 70, 5);
            walk_time.setCompoundDrawables(null, null, null, img_d);
            bike_time.setCompoundDrawables(null, null, null, null);
            bus_time.setCompoundDrawables(null, null, null, null);
            drive_time.setCompoundDrawables(null, null, null, null);

            total_length.setText("全程" + distance + ",预计");
            // 按照步行 6公里/小时 计算时间
            String time = getTime(dis, 6);
            SpannableString ss = new SpannableString(time);
            ss.setSpan(new AbsoluteSizeSpan(36), 0, time.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            total_length.append(ss);//拼接
        } else if (v.getId() == R.id.bike_layout) {
            nowSearchType = 4;
            mSearch.bikingSearch((new BikingRoutePlanOption())
                    .from(stNode).to(enNode).ridingType(0));
            bike.setSelected(true);
            drive.setSelected(false);
            walk.setSelected(false);
            bus.setSelected(false);

            bike_time.setSelected(true);
            drive_time.setSelected(false);
            walk_time.setSelected(false);
            bus_time.setSelected(false);
            Drawable img_d = getResources().getDrawable(R.drawable.rount_red_line);
            img_d.setBounds(0, 0, 70, 5);
            bike_time.setCompoundDrawables(null, null, null, img_d);
            walk_time.setCompoundDrawables(null, null, null, null);
            bus_time.setCompoundDrawables(null, null, null, null);
            drive_time.setCompoundDrawables(null, null, null, null);

            total_length.setText("全程" + distance + ",预计");
            // 按照自行车 14公里/小时 计算时间
            String time = getTime(dis, 14);
            SpannableString ss = new SpannableString(time);
            ss.setSpan(new AbsoluteSizeSpan(36), 0, time.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            total_length.append(ss);//拼接
        }
    }

    @Override
    protected void onPause() {
        // Forwarded to the map view so its rendering pauses and resumes with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Search modules and location are released before the map view is destroyed.
        if (mSearch != null) {
            mSearch.destroy();
        }
        if (infoSearch != null) {
            infoSearch.destroy();
        }
        if (baiduLocationUtil != null) {
            baiduLocationUtil.mLocationClient.stop();
        }
        // The map view is destroyed last, after the search and location modules that could still
        // call into it have been released.
        mMapView.onDestroy();
        super.onDestroy();
    }

    //自定义定位回调
    public class MylocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Ignores a null fix; the map check guards the calls into mBaidumap below.
            if (bdLocation == null || mMapView == null) {
                return;
            }
            // Each fix moves the start of the route; the destination never changes.
            LatLng cenpt = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            stNode = PlanNode.withLocation(cenpt);
            // City is cached for the transit search, which needs it.
            city = bdLocation.getCity();
            //首次定位
            if (isFirstLocation) {

                // 设置缩放比例,更新地图状态
                mBaidumap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));

                // Zoom and centering are applied only on the first fix; later fixes rely on
                // refreshMapStatus to frame both points.
                mBaidumap.animateMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
                isFirstLocation = false;
            }

            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(bdLocation.getDirection())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            // 设置定位数据
            mBaidumap.setMyLocationData(locData);
            // Issues the search again for the current mode with the new start point. Before any
            // choice (-1) driving is used. Any other value outside 1 to 3, including 4, falls
            // through to cycling.
            if (nowSearchType == -1 || nowSearchType == 1) {
                drive_layout.callOnClick();
            } else if (nowSearchType == 2) {
                bus_layout.callOnClick();
            } else if (nowSearchType == 3) {
                walk_layout.callOnClick();
            } else {
                bike_layout.callOnClick();
            }
            //根据距离最小和和最大经纬度 设置地图合适显示级别
            refreshMapStatus();
            // Computed after the click above, so the text written below replaces the click's text
            // with figures for this fix.
            dis = getDistance(stNode.getLocation(), enNode.getLocation());
            // For example, 0.85 km gives "850.00米" and 12.3456 km gives "12.35千米".
            distance = getDistanceString(dis);//获取距离以千米为单位

            // Assumed average speeds in km/h: 40 driving, 6 walking, 14 cycling, 25 transit, the
            // same ones searchButtonProcess uses. Example: 3 km walking is 0.5 h, shown as 30分钟.
            String drive_t = getTime(dis, 40);
            String walk_t = getTime(dis, 6);
            String bike_t = getTime(dis, 14);
            String bus_t = getTime(dis, 25);
            //刷新各个时间
            bike_time.setText(bike_t);
            walk_time.setText(walk_t);
            drive_time.setText(drive_t);
            bus_time.setText(bus_t);

            total_length.setText("全程" + distance + ",预计");

            //拼接上
            SpannableString ss = null;
            // Appends the current mode's estimate in a 30 pixel span. Before any mode is chosen
            // (-1), the default case shows zero minutes.
            switch (nowSearchType) {
                case 1://驾车
                    ss = new SpannableString(drive_t);
                    ss.setSpan(new AbsoluteSizeSpan(30), 0, drive_t.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 2://公交
                    ss = new SpannableString(bus_t);
                    ss.setSpan(new AbsoluteSizeSpan(30), 0, bus_t.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 3://步行
                    ss = new SpannableString(walk_t);
                    ss.setSpan(new AbsoluteSizeSpan(30), 0, walk_t.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 4://骑行
                    ss = new SpannableString(bike_t);
                    ss.setSpan(new AbsoluteSizeSpan(30), 0, bike_t.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                default:
                    ss = new SpannableString("0分钟");
                    ss.setSpan(new AbsoluteSizeSpan(30), 0, "0分钟".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
            total_length.append(ss);//拼接
        }
    }

    /**
     * 根据两点之间距离和行驶方式，返回所需时间
     * 小于1小时只返回分钟 大于1小时返回小时，含一位小数
     */
    public String getTime(double dis, int speed) {
        // Distance in km divided by speed in km/h gives hours. Example: 50 km at 40 km/h is 1.25
        // h, and 0.9 km at 6 km/h is 0.15 h.
        double hours = dis / speed;
        if (hours < 1) {//小于1小时只返回分钟
            // 0.15 h becomes 9 minutes. Math.round rounds half up, so anything under half a
            // minute, including a zero distance, shows as 0分钟.
            return Math.round(hours * 60) + "分钟";//四舍五入
        } else {
            // 1.25 h formats as 1.3小时. At exactly 1 h the result is 1.0小时, never 60分钟.
            return String.format("%.1f", hours) + "小时";//保留一位小数
        }

    }

    /**
     * 计算两点直线距离方法
     *
     * @param p1 起点坐标
     * @param p2 终点坐标
     */
    public double getDistance(LatLng p1, LatLng p2) {
        // DistanceUtil returns metres along the straight line between the two points, not along
        // any route.
        double d = DistanceUtil.getDistance(p1, p2);//得到米为单位
        Log.e(TAG, "getDistance: dis " + dis + " d " + d);
        // Converted to kilometres so the time estimates can divide by speeds in km/h.
        return d * 0.001;
    }

    /**
     * 返回千米或者米相关单位
     */
    public String getDistanceString(double dis) {
        // Below 1 km the value is scaled to metres. Both branches keep two decimals.
        if (dis < 1) {//距离小于1
            dis *= 1000;//乘以1000 再为米为单位
            return String.format("%.2f", dis) + "米";
        } else {
            return String.format("%.2f", dis) + "千米";
        }
    }

    //根据距离最小和和最大经纬度 设置地图合适显示级别
    private void refreshMapStatus() {
        // Whole metres between start and destination, truncated toward zero, used only to pick a
        // zoom band.
        int distance = (int) DistanceUtil.getDistance(stNode.getLocation(), enNode.getLocation());

        //方法1：根据最小经纬度和最大经纬度设置 地图显示的范围
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Method 1 animates the camera to fit both points within the view's pixel size. Method 2
        // below then sets an explicit zoom from the distance bands.
        builder.include(stNode.getLocation());
        builder.include(enNode.getLocation());
        LatLngBounds latLngBounds = builder.build();
        mBaidumap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                latLngBounds, mMapView.getWidth(), mMapView.getHeight()));

        /**
         *方法2：百度地图最小带级别为21，若是遇到距离较近，缩放到21级，还是不能满足距离最短条件，所以直接手动设置级别。
         */
        int j = 16;
        for (int i = 0; i < distanceArr.length; i++) {//循环遍历找到地图缩放级别
            // The first entry above the distance that also has its predecessor at or below it is picked,
            // and its index is kept. Example: 1200 m stops at i = 6 (2000), the decrement below
            // gives 5, and levelArr[5] is zoom 16. If no entry qualifies, j keeps 16 and becomes
            // 15, which is zoom 6.
            if (distanceArr[i] - distance > 0 && (i == 0 || distanceArr[i - 1] - distance <= 0)) {
                j = i;
                break;
            }
        }
        if (j > 0) {
            j--;
        }
        // setMapStatus applies at once and sets only the zoom, taken from levelArr at the adjusted
        // index.
        MapStatus.Builder builder1 = new MapStatus.Builder();
        builder1.zoom(levelArr[j]);//根据距离值设置缩放级别
        MapStatus status = builder1.build();
        mBaidumap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));

    }

    //百度地图路线规划监听
    private OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
            // A null result or a missing route list stops here without drawing.
            if (walkingRouteResult == null || walkingRouteResult.getRouteLines() == null) {
                return;
            }
            Log.e(TAG, "onGetWalkingRouteResult: " + walkingRouteResult.describeContents() + " " + walkingRouteResult.getSuggestAddrInfo());
            WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaidumap);
            // Drawn only while walking is still the selected mode; otherwise the overlay is built
            // and dropped. Only the first route line is shown.
            if (nowSearchType == 3) {
                if (walkingRouteResult.getRouteLines().size() > 0) {
                    WalkingRouteLine line = walkingRouteResult.getRouteLines().get(0);
                    overlay.setData(line);//点
                    overlay.addToMap();//线
                }
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            if (transitRouteResult == null || transitRouteResult.getRouteLines() == null) {
                return;
            }
            Log.e(TAG, "onGetTransitRouteResult: " + transitRouteResult.describeContents() + " " + transitRouteResult.getSuggestAddrInfo());
            TransitRouteOverlay overlay = new TransitRouteOverlay(mBaidumap);
            // Same rule as walking: drawn only while transit is selected, and only the first line.
            if (nowSearchType == 2) {
                if (transitRouteResult.getRouteLines().size() > 0) {
                    TransitRouteLine line = transitRouteResult.getRouteLines().get(0);
                    overlay.setData(line);//点
                    overlay.addToMap();//线
                }
            }
        }

        // This class never issues mass transit or indoor searches, so these callbacks stay empty.
        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            if (drivingRouteResult == null || drivingRouteResult.getRouteLines() == null) {
                return;
            }
            Log.e(TAG, "onGetDrivingRouteResult: " + drivingRouteResult.describeContents() + " " + drivingRouteResult.getSuggestAddrInfo());
            DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaidumap);
            // Drawn only while driving is still selected. The log line prints details of the first
            // route.
            if (nowSearchType == 1) {
                if (drivingRouteResult.getRouteLines().size() > 0) {
                    DrivingRouteLine line = drivingRouteResult.getRouteLines().get(0);
                    overlay.setData(line);//点
                    overlay.addToMap();//线
                    Log.e(TAG, "onGetDrivingRouteResult: " + line.describeContents() + " " + line.getCongestionDistance()
                            + " " + line.getLightNum() + " " + line.getWayPoints() + " " + line.toString());
                }
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
            if (bikingRouteResult == null || bikingRouteResult.getRouteLines() == null) {
                return;
            }
            Log.e(TAG, "onGetBikingRouteResult: " + bikingRouteResult.describeContents() + " " + bikingRouteResult.getSuggestAddrInfo());
            BikingRouteOverlay overlay = new BikingRouteOverlay(mBaidumap);

            // Drawn only while cycling is still selected, using the first route line.
            if (nowSearchType == 4) {
                if (bikingRouteResult.getRouteLines().size() > 0) {
                    BikingRouteLine line = bikingRouteResult.getRouteLines().get(0);
                    overlay.setData(line);//点
                    overlay.addToMap();//线
                }
            }

        }
    };

    /**
     * Created only after location permission is granted and null otherwise, which is why onDestroy
     * checks it before stopping the client.
     */
    private BaiduLocationUtil baiduLocationUtil;

    public void bdLocation(BDAbstractLocationListener listener){
        // The Boolean delivered to onNext tells whether fine location was granted. onError and
        // onComplete take no action.
        new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean granted) {
                // The listener is registered before start(), so the first fix reaches it.
                if (granted) {
                    baiduLocationUtil = new BaiduLocationUtil(RoutePlanActivity.this);
                    //注册定位监听
                    baiduLocationUtil.mLocationClient.registerLocationListener(listener);
                    //开始定位
                    baiduLocationUtil.mLocationClient.start();
                } else {
                    // On denial no location client is created, so stNode stays null and no route
                    // search runs.
                    Toast.makeText(RoutePlanActivity.this, getString(R.string.location_deny), Toast.LENGTH_SHORT).show();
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

    /******************************************跳转到第三方地图***********************************************/
    private final static String[] MAP_PACKAGES = new String[]{BAIDUMAP_PACKAGENAME,AUTONAVI_PACKAGENAME,QQMAP_PACKAGENAME};

    /**
     * checkInstalledPackage returns names in MAP_PACKAGES order. The loop opens the first one,
     * since every returned name matches a branch and breaks. Priority is therefore
     * BAIDUMAP_PACKAGENAME, then AUTONAVI_PACKAGENAME, then QQMAP_PACKAGENAME; with none
     * installed, a toast is shown instead.
     */
    private void goToMap(){
        List<String> serviceList = checkInstalledPackage(RoutePlanActivity.this,MAP_PACKAGES);
        if(serviceList.size() == 0){
            Toast.makeText(RoutePlanActivity.this,"手机未安装地图应用",Toast.LENGTH_SHORT).show();
        } else {
            for (String pn:serviceList) {
                if (pn.equals(AUTONAVI_PACKAGENAME)) {
                    invokeAutoNaviMap(RoutePlanActivity.this,arg);
                    break;
                }else
                if (pn.equals(QQMAP_PACKAGENAME)) {
                    invokeQQMap(RoutePlanActivity.this,arg);
                    break;
                }else
                if (pn.equals(BAIDUMAP_PACKAGENAME)) {
                    invokeBaiDuMap(RoutePlanActivity.this,arg);
                    break;
                }
            }
        }

    }
    /**
     * 根据包名数组检测包是否存在
     * @param context
     * @param requiredPkg
     * @return
     */
    public static List<String> checkInstalledPackage(
            Context context, String... requiredPkg) {

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pkgInfo = pm.getInstalledPackages(0);

        List<String> availPkg = new ArrayList<>();
        int requiredLen = requiredPkg.length;
        // The outer loop follows requiredPkg order, so the results keep the caller's order. A name
        // counts as found when any installed package name contains it as a substring.
        if (pkgInfo != null && pkgInfo.size() > 0) {
            for (String required : requiredPkg) {
                for ( int i = 0 ; i < pkgInfo.size() ; i++) {
                    if(pkgInfo.get(i).packageName.contains(required)){
                        availPkg.add(required);
                        // Returns early once the number of matches equals the number of requested
                        // names.
                        if (availPkg.size() == requiredLen) {
                            return availPkg;
                        }
                    }
                }
            }
        }
        // Returns an empty list when nothing matches or the package list is empty; never null.
        return availPkg;
    }
    /**
     * 唤起百度地图客户端
     * @param map
     */
    private static void invokeBaiDuMap(Context mContext, Map map) {
        // Any exception while building or starting the intent is caught and dropped, so a failed
        // launch leaves the user here with no message.
        try {
            // Builds a geocoder URI from arg's latitude, longitude and destination name.
            // coord_type tells the app that the coordinates are GCJ-02.
            Uri uri = Uri.parse("baidumap://map/geocoder?location="+map.get(GCJ02_LAT)+","+map.get(GCJ02_LNG)+
                    "&name="+ map.get(DESTINATION)+"&coord_type=gcj02");//坐标系须为gcj02
            Intent intent = new Intent();
            // Restricting the intent to this package makes the URI open only in that app.
            intent.setPackage(BAIDUMAP_PACKAGENAME);
            intent.setData(uri);
            mContext.startActivity(intent);
        } catch (Exception e) {
        }
    }
    /**
     *  唤起高德地图客户端
     * @param map
     */
    private static void invokeAutoNaviMap(Context mContext, Map map) {
        try {
            Uri uri =
                    Uri.parse("androidamap://route?sourceApplication={多录}&dlat="+map.get(GCJ02_LAT)+"&dlon="+map.get(GCJ02_LNG)+
                            "&dname="+ map.get(DESTINATION)+"&dev=0&m=0&t=0");
            // A VIEW intent with the default category lets whichever app handles the androidamap
            // scheme open a route to the destination coordinates.
            Intent intent =new Intent(Intent.ACTION_VIEW,uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mContext.startActivity(intent);
        } catch (Exception e) {
        }
    }
    /**
     *   唤起腾讯地图客户端
     * @param map
     */
    private static void invokeQQMap(Context mContext, Map map) {
        try {
            // Requests a driving route to the destination, with the name in to and the coordinates
            // as "lat,lng" in tocoord. As in the other launchers, failures are caught and ignored.
            Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&to="+map.get(DESTINATION)+"&tocoord="+map.get(GCJ02_LAT)+","+map.get(GCJ02_LNG)+
                    "&referer={多录}");
            Intent intent = new Intent();
            intent.setData(uri);
            mContext.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
