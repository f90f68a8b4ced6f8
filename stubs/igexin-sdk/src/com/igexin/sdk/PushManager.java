// Stand-in for the push vendor's SDK, which no package registry serves: only the members this app
// uses, so its code runs. Not the vendor's code. It keeps no connection to any push cloud.
package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;
import java.util.UUID;

/**
 * initialize gives this install a client id (kept across restarts) and hands it to the app's
 * GTIntentService, found among the services its manifest declares.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "igexin_standin";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cid = prefs.getString(KEY_CLIENT_ID, null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, cid).apply();
        }
        ComponentName service = findIntentService(app);
        if (service == null) {
            Log.w(TAG, "no GTIntentService declared; client id not delivered");
            return;
        }
        Intent intent = new Intent().setComponent(service)
            .putExtra(GTIntentService.EXTRA_EVENT, GTIntentService.EVENT_CLIENT_ID)
            .putExtra(GTIntentService.EXTRA_VALUE, cid);
        app.startService(intent);
    }

    /** The client id given by initialize, or null before it. */
    public String getClientid(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_CLIENT_ID, null);
    }

    /** Reports a user action on a notification; the stand-in logs it, having no cloud to tell. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.i(TAG, "feedback taskId=" + taskId + " messageId=" + messageId + " actionId=" + actionId);
        return true;
    }

    private static ComponentName findIntentService(Context app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) return null;
            for (ServiceInfo s : info.services) {
                Class<?> cls = Class.forName(s.name, false, app.getClassLoader());
                if (GTIntentService.class.isAssignableFrom(cls)) {
                    return new ComponentName(app, s.name);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.w(TAG, "service lookup failed", e);
        }
        return null;
    }
}
