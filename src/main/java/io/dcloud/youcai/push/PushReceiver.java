/*
 * Relays each push-library callback (notification arrival or click, message, token, init result,
 * alias, logout) to the rest of the app. Every override logs its ReceiverInfo, then calls
 * sendBroadCast, which wraps it in an Intent with PUSH_RECEIVER_ACTION, stored under PUSH_LOG. The
 * Intent carries no separate marker of which callback fired.
 */
package io.dcloud.youcai.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.kidosc.pushlibrary.handle.BasePushReceiver;
import com.kidosc.pushlibrary.model.ReceiverInfo;

public class PushReceiver extends BasePushReceiver {
    private static final String TAG = "PushReceiver";

    /**
     * Listeners must register for this action string to receive any of the relayed events.
     */
    public static String PUSH_RECEIVER_ACTION = "io.dcloud.youcai.push.action";

    public static String PUSH_LOG = "push_log";

    public PushReceiver() {
        super();
    }

    @Override
    public void onReceiveNotification(Context context, ReceiverInfo receiverInfo) {
        // receiverInfo must be non-null here, since toString() is called on it before forwarding.
        Log.e(TAG, "onReceiveNotification: " + receiverInfo.toString());
        sendBroadCast(context, receiverInfo);
    }

    @Override
    public void onReceiveNotificationClick(Context context, ReceiverInfo receiverInfo) {
        Log.e(TAG, "onReceiveNotificationClick: " + receiverInfo.toString());
        sendBroadCast(context, receiverInfo);
    }

    @Override
    public void onReceiveMessage(Context context, ReceiverInfo receiverInfo) {
        Log.e(TAG, "onReceiveMessage: " + receiverInfo.toString());
        sendBroadCast(context, receiverInfo);
    }

    @Override
    public void onTokenSet(Context context, ReceiverInfo receiverInfo) {
        Log.e(TAG, "onTokenSet: " + receiverInfo.toString());
        sendBroadCast(context, receiverInfo);
    }

    @Override
    public void onInitResult(Context context, ReceiverInfo receiverInfo) {
        Log.e(TAG, "onInitResult: " + receiverInfo.toString());
        sendBroadCast(context, receiverInfo);
    }

    @Override
    public void onSetAlias(Context context, ReceiverInfo receiverInfo) {
        Log.e(TAG, "onSetAlias: " + receiverInfo.toString());
        sendBroadCast(context, receiverInfo);
    }

    @Override
    public void onLoginOut(Context context, ReceiverInfo receiverInfo) {
        Log.e(TAG, "onLoginOut: " + receiverInfo.toString());
        sendBroadCast(context, receiverInfo);
    }


    private void sendBroadCast(Context context, ReceiverInfo receiverInfo){
        Intent intent = new Intent(PUSH_RECEIVER_ACTION);
        // Limits delivery to receivers inside this app's own package.
        intent.setPackage(context.getPackageName());
        // Listeners read the ReceiverInfo back under this same key.
        intent.putExtra(PUSH_LOG, receiverInfo);
        context.sendBroadcast(intent);
    }
}
