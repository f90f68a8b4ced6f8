/*
 * Handles callbacks from the Getui push SDK. A non-blank client id goes to PushRegistrar. A
 * transmitted payload is decoded as UTF-8 and shown as a local notification through PushNavigation
 * and PushNotifier. A clicked notification that carries both a task id and a message id is
 * reported back through PushManager. The other callbacks only log.
 */
package com.ralreza.richlegai.data.push

import android.content.Context
import android.util.Log
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

/**
 * 个推消息回调：登记 clientId、把透传消息转成本地通知、上报通知点击回执。
 */
class RichLegaiIntentService : GTIntentService() {

    override fun onReceiveClientId(context: Context?, clientId: String?) {
        Log.d(TAG, "onReceiveClientId cid=$clientId")
        // Null, empty or whitespace-only client ids are dropped, so PushRegistrar.onClientId only
        // ever receives a non-blank value.
        if (!clientId.isNullOrBlank()) {
            PushRegistrar.onClientId(clientId)
        }
    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        if (context == null) return
        // runCatching turns a decoding failure into null, and a null message or payload also gives
        // null; the blank check below then returns before any notification is built.
        val raw = runCatching { msg?.payload?.let { String(it, Charsets.UTF_8) } }.getOrNull()
        Log.d(TAG, "onReceiveMessageData payload=$raw")
        if (raw.isNullOrBlank()) return
        val (title, body) = PushNavigation.parseTitleBody(raw)
        val target = PushNavigation.resolveFromPayload(raw)
        // 没解析出正文时直接用原始载荷
        PushNotifier.show(context, title, body ?: raw, target)
    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {
        Log.d(TAG, "onNotificationMessageArrived: ${msg?.title}")
    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {
        if (context == null) return
        val taskId = msg?.taskId
        val messageId = msg?.messageId
        // 两个 id 都有时才向个推上报点击回执
        if (!taskId.isNullOrBlank() && !messageId.isNullOrBlank()) {
            PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001)
        }
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
        Log.d(TAG, "onReceiveOnlineState online=$online")
    }

    override fun onReceiveCommandResult(context: Context?, cmd: GTCmdMessage?) {
        Log.d(TAG, "onReceiveCommandResult action=${cmd?.action}")
    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {
        Log.d(TAG, "onReceiveServicePid pid=$pid")
    }

    private companion object {
        const val TAG = "GetuiIntentService"
    }
}
