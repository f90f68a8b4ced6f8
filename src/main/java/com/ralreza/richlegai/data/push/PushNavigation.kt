package com.ralreza.richlegai.data.push

import com.ralreza.richlegai.ui.navigation.Routes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * 推送载荷 → 页面路由。A transparent message's payload is a small JSON object:
 * `{"title": "...", "body": "...", "target": "todo" | "case" | "notifications", "id": 12}`.
 * A tapped notification hands its route to [navigate]; MainNavigation opens it once signed in.
 */
object PushNavigation {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    private val _pending = MutableStateFlow<String?>(null)
    val pending: StateFlow<String?> = _pending

    fun navigate(route: String) {
        _pending.value = route
    }

    fun consume() {
        _pending.value = null
    }

    /** Title and body of a JSON payload; both null when the payload isn't a JSON object. */
    fun parseTitleBody(raw: String): Pair<String?, String?> {
        val obj = parse(raw) ?: return null to null
        return obj.text("title") to obj.text("body")
    }

    /** The route the payload points at, or null for none or an unknown target. */
    fun resolveFromPayload(raw: String): String? {
        val obj = parse(raw) ?: return null
        val id = obj["id"]?.let { runCatching { it.jsonPrimitive.longOrNull }.getOrNull() }
        return when (obj.text("target")) {
            "todo" -> id?.let { Routes.todoDetail(it) }
            "case" -> id?.let { Routes.caseDetail(it) }
            "notifications" -> Routes.NOTIFICATIONS
            else -> null
        }
    }

    private fun parse(raw: String): JsonObject? =
        runCatching { json.parseToJsonElement(raw).jsonObject }.getOrNull()

    private fun JsonObject.text(key: String): String? =
        runCatching { this[key]?.jsonPrimitive?.contentOrNull }.getOrNull()?.takeIf { it.isNotBlank() }
}
