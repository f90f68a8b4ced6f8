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
 * callback and EXTRA_VALUE carries its argument (a client id, a message, a flag or a pid).
 */
public abstract class GTIntentService extends Service {
    public static final String EXTRA_EVENT = "com.igexin.sdk.EVENT";
    public static final String EXTRA_VALUE = "com.igexin.sdk.VALUE";
    public static final String EVENT_CLIENT_ID = "client_id";
    public static final String EVENT_MESSAGE_DATA = "message_data";
    public static final String EVENT_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String EVENT_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String EVENT_ONLINE_STATE = "online_state";
    public static final String EVENT_COMMAND_RESULT = "command_result";
    public static final String EVENT_SERVICE_PID = "service_pid";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String event = intent == null ? null : intent.getStringExtra(EXTRA_EVENT);
        if (event != null) {
            Context context = getApplicationContext();
            switch (event) {
                case EVENT_CLIENT_ID:
                    onReceiveClientId(context, intent.getStringExtra(EXTRA_VALUE));
                    break;
                case EVENT_MESSAGE_DATA:
                    onReceiveMessageData(context, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_VALUE));
                    break;
                case EVENT_NOTIFICATION_ARRIVED:
                    onNotificationMessageArrived(context, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_VALUE));
                    break;
                case EVENT_NOTIFICATION_CLICKED:
                    onNotificationMessageClicked(context, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_VALUE));
                    break;
                case EVENT_ONLINE_STATE:
                    onReceiveOnlineState(context, intent.getBooleanExtra(EXTRA_VALUE, false));
                    break;
                case EVENT_COMMAND_RESULT:
                    onReceiveCommandResult(context, (GTCmdMessage) intent.getSerializableExtra(EXTRA_VALUE));
                    break;
                case EVENT_SERVICE_PID:
                    onReceiveServicePid(context, intent.getIntExtra(EXTRA_VALUE, 0));
                    break;
                default:
                    break;
            }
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
