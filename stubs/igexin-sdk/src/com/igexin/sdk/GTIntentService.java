// Stand-in for the push vendor's SDK, which no package registry serves: only the members this app
// uses, so its code runs. Not the vendor's code.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * The app's receiver of push events. Events arrive as start intents: EXTRA_EVENT names the
 * callback and EXTRA_VALUE carries its argument (the client id, the one event this stand-in sends).
 */
public abstract class GTIntentService extends Service {
    public static final String EXTRA_EVENT = "com.igexin.sdk.EVENT";
    public static final String EXTRA_VALUE = "com.igexin.sdk.VALUE";
    public static final String EVENT_CLIENT_ID = "client_id";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && EVENT_CLIENT_ID.equals(intent.getStringExtra(EXTRA_EVENT))) {
            onReceiveClientId(getApplicationContext(), intent.getStringExtra(EXTRA_VALUE));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onReceiveServicePid(Context context, int pid) {}

    public void onReceiveClientId(Context context, String clientId) {}

    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {}

    public void onReceiveOnlineState(Context context, boolean online) {}

    public void onReceiveCommandResult(Context context, GTCmdMessage cmd) {}

    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {}

    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {}
}
