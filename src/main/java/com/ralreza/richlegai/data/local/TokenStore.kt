/*
 * Keeps the access token, refresh token, expiry time and user id in a Preferences DataStore file
 * named "auth_tokens", reached through a Context extension. Saving writes all four keys in one
 * edit transaction, and reads take the first snapshot from the data flow.
 */
package com.ralreza.richlegai.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal val Context.tokenDataStore by preferencesDataStore(name = "auth_tokens")

class TokenStore(private val context: Context) {

    suspend fun saveTokens(accessToken: String, refreshToken: String, expiresTime: Long, userId: Long) {
        context.tokenDataStore.edit { prefs ->
            prefs[KEY_ACCESS_TOKEN] = accessToken
            prefs[KEY_REFRESH_TOKEN] = refreshToken
            prefs[KEY_EXPIRES_TIME] = expiresTime
            prefs[KEY_USER_ID] = userId
        }
    }

    // first() suspends until the current snapshot is read and returns null when the key was never
    // saved or has been cleared.
    suspend fun getAccessToken(): String? =
        context.tokenDataStore.data.map { it[KEY_ACCESS_TOKEN] }.first()

    suspend fun getRefreshToken(): String? =
        context.tokenDataStore.data.map { it[KEY_REFRESH_TOKEN] }.first()

    // Any non-blank stored access token counts, so after clear() this returns false because the
    // key is gone.
    suspend fun hasValidToken(): Boolean {
        val token = getAccessToken()
        return !token.isNullOrBlank()
    }

    // Removes every key in the store, including the expiry time and user id.
    suspend fun clear() {
        context.tokenDataStore.edit { it.clear() }
    }

    companion object {
        private val KEY_ACCESS_TOKEN = stringPreferencesKey("access_token")
        private val KEY_REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        private val KEY_EXPIRES_TIME = longPreferencesKey("expires_time")
        private val KEY_USER_ID = longPreferencesKey("user_id")
    }
}
