package com.ralreza.richlegai.data.push

import com.igexin.sdk.PushService

/**
 * 个推推送服务。
 */
class RichLegaiPushService : PushService()
