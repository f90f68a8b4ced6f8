// Stand-in for the push vendor's SDK, which no package registry serves: only the members this app
// uses, so its code runs. Not the vendor's code.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push connection service the app declares; this stand-in keeps no connection. */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
