/*
 * Saves the selected ApiEnvironment and a custom URL in the api_env preferences DataStore. write
 * stores both values, and read takes one snapshot and turns it back into the pair.
 */
package com.ralreza.richlegai.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ralreza.richlegai.data.network.ApiEnvironment
import kotlinx.coroutines.flow.first

private val Context.envDataStore by preferencesDataStore(name = "api_env")

/**
 * 当前选中环境 + 自定义地址的本地持久化（DataStore）。
 */
class EnvStore(private val context: Context) {

    /** 读取当前环境与自定义地址（协程内同步取最新值）。 */
    suspend fun read(): Pair<ApiEnvironment, String> {
        val prefs = context.envDataStore.data.first()
        val env = ApiEnvironment.fromRawValue(prefs[KEY_ENV].orEmpty())
        // A URL that was never written reads as an empty string.
        val url = prefs[KEY_CUSTOM_URL].orEmpty()
        return env to url
    }

    suspend fun write(env: ApiEnvironment, customUrl: String) {
        // Both keys change in one edit, so read never sees a new env alongside an old URL.
        context.envDataStore.edit {
            // The constant's name is stored, and read passes that string to fromRawValue.
            it[KEY_ENV] = env.name
            it[KEY_CUSTOM_URL] = customUrl
        }
    }

    companion object {
        internal val KEY_ENV = stringPreferencesKey("env")
        internal val KEY_CUSTOM_URL = stringPreferencesKey("custom_url")
    }
}
