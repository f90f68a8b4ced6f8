package com.ralreza.richlegai.ui.auth

/** 协议弹窗确认后要执行的动作 */
internal enum class SmsPendingAction { SEND_SMS, LOGIN }
