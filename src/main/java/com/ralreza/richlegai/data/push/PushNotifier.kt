package com.ralreza.richlegai.data.push

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.ralreza.richlegai.MainActivity
import com.ralreza.richlegai.R
import com.ralreza.richlegai.data.reminder.NotificationChannels

/** Posts a remote push as a local notification whose tap opens the app on [target]. */
object PushNotifier {
    fun show(context: Context, title: String?, body: String, target: String?) {
        val canPost = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        if (!canPost) return
        val notificationId = (System.currentTimeMillis() and 0x7fffffff).toInt()
        val open = Intent(context, MainActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (target != null) open.putExtra(MainActivity.EXTRA_PUSH_ROUTE, target)
        val tapIntent = PendingIntent.getActivity(
            context,
            notificationId,
            open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, NotificationChannels.REMOTE_PUSH)
            .setSmallIcon(R.drawable.ic_stat_reminder)
            .setContentTitle(title ?: context.getString(R.string.app_name))
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(tapIntent)
            .build()
        NotificationManagerCompat.from(context).notify(notificationId, notification)
    }
}
