/*
 * Stand-in for the push service's client library (com.kidosc.pushlibrary), which no registry
 * here serves; the push service itself is a server that is not rebuilt.
 * Takes the push service's broadcast (ACTION, its ReceiverInfo under EXTRA_INFO) and calls the
 * method for the event's kind.
 */
package com.kidosc.pushlibrary.handle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kidosc.pushlibrary.model.ReceiverInfo;

public abstract class BasePushReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.kidosc.pushlibrary.RECEIVE";
    public static final String EXTRA_INFO = "receiver_info";

    @Override
    public final void onReceive(Context context, Intent intent) {
        ReceiverInfo info = (ReceiverInfo) intent.getSerializableExtra(EXTRA_INFO);
        if (info == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        switch (info.getPushType()) {
            case ReceiverInfo.NOTIFICATION: onReceiveNotification(context, info); break;
            case ReceiverInfo.NOTIFICATION_CLICK: onReceiveNotificationClick(context, info); break;
            case ReceiverInfo.MESSAGE: onReceiveMessage(context, info); break;
            case ReceiverInfo.TOKEN: onTokenSet(context, info); break;
            case ReceiverInfo.INIT_RESULT: onInitResult(context, info); break;
            case ReceiverInfo.ALIAS: onSetAlias(context, info); break;
            case ReceiverInfo.LOGOUT: onLoginOut(context, info); break;
            default: break;
        }
    }

    public abstract void onReceiveNotification(Context context, ReceiverInfo receiverInfo);

    public abstract void onReceiveNotificationClick(Context context, ReceiverInfo receiverInfo);

    public abstract void onReceiveMessage(Context context, ReceiverInfo receiverInfo);

    public abstract void onTokenSet(Context context, ReceiverInfo receiverInfo);

    public abstract void onInitResult(Context context, ReceiverInfo receiverInfo);

    public abstract void onSetAlias(Context context, ReceiverInfo receiverInfo);

    public abstract void onLoginOut(Context context, ReceiverInfo receiverInfo);
}
