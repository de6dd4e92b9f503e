/*
 * Checks that the push receiver relays every push event kind. A broadcast with action
 * com.kidosc.pushlibrary.RECEIVE that carries a ReceiverInfo under "receiver_info" is expected to
 * come back as an app broadcast with PushReceiver.PUSH_RECEIVER_ACTION, holding the same info
 * under PushReceiver.PUSH_LOG. A listener registered on the application collects what arrives, and
 * that list must equal the sent list in order.
 */
package io.dcloud.youcai.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.kidosc.pushlibrary.model.ReceiverInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    @Test
    public void eachPushEventIsSentOnAsAppBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getSerializableExtra(PushReceiver.PUSH_LOG).toString());
            }
        }, new IntentFilter(PushReceiver.PUSH_RECEIVER_ACTION), Context.RECEIVER_NOT_EXPORTED);
        String[] kinds = {ReceiverInfo.NOTIFICATION, ReceiverInfo.NOTIFICATION_CLICK, ReceiverInfo.MESSAGE,
                ReceiverInfo.TOKEN, ReceiverInfo.INIT_RESULT, ReceiverInfo.ALIAS, ReceiverInfo.LOGOUT};
        List<String> sent = new ArrayList<>();
        for (String kind : kinds) {
            ReceiverInfo info = new ReceiverInfo(kind, "标题", "内容", "{\"id\":1}");
            sent.add(info.toString());
            app.sendBroadcast(new Intent("com.kidosc.pushlibrary.RECEIVE").putExtra("receiver_info", info));
        }
        // Broadcasts are delivered on the main looper, so nothing reaches either receiver until it
        // is idled; comparing only afterwards lets all seven events arrive first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, received);
    }
}
