/*
 * Remembers, for each scene, whether the guide was dismissed, in the cross_device_guide
 * preferences DataStore. dismiss sets a true flag that nothing here clears, and dismissedFlow
 * emits it.
 */
package com.ralreza.richlegai.data.local

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.crossDeviceDataStore by preferencesDataStore(name = "cross_device_guide")

/**
 * 跨端引导关闭态本地存储：按场景记住用户已点 × 关闭，关闭后不再出现。
 */
class CrossDeviceStore(private val context: Context) {

    fun dismissedFlow(scene: String): Flow<Boolean> =
        context.crossDeviceDataStore.data.map { it[dismissKey(scene)] ?: false }

    suspend fun dismiss(scene: String) {
        context.crossDeviceDataStore.edit { it[dismissKey(scene)] = true }
    }

    companion object {
        const val SCENE_TODO = "todo"
        /**
         * The scene is appended to a fixed prefix, so SCENE_TODO maps to
         * desktop_banner_dismissed_todo.
         */
        private fun dismissKey(scene: String) =
            booleanPreferencesKey("desktop_banner_dismissed_$scene")
    }
}
