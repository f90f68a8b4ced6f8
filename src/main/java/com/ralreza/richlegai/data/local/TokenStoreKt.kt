package com.ralreza.richlegai.data.local

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * One DataStore per process; renaming the file loses stored tokens.
 */
internal val Context.tokenDataStore by preferencesDataStore(name = "auth_tokens")
