/*
 * Wraps a Baidu LocationClient set up to include address data and to take a fix every 5000 ms. The
 * client is exposed as a public field and is not started here.
 */
package io.dcloud.youcai.util;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位
 */
public class BaiduLocationUtil {
    public LocationClient mLocationClient;

    public BaiduLocationUtil(Context context) {
        // The application context is used so the client does not hold on to an Activity.
        mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);//需要城市, 公交检索用
        option.setScanSpan(5000);//每5秒定位一次
        mLocationClient.setLocOption(option);
    }
}
