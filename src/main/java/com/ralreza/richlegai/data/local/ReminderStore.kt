package com.ralreza.richlegai.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ralreza.richlegai.model.ReminderRecord
import kotlinx.coroutines.flow.first
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

private val Context.reminderDataStore: DataStore<Preferences>
    by preferencesDataStore(name = "todo_reminders")

/**
 * Persists reminder records as a JSON string in a preferences DataStore.
 * Unreadable stored data is treated as an empty list.
 */
class ReminderStore(private val context: Context) {

    suspend fun read(): List<ReminderRecord> {
        // first() takes one current snapshot instead of observing changes, and a missing key means
        // nothing has been written since the last clear.
        val raw = context.reminderDataStore.data.first()[KEY_RECORDS] ?: return emptyList()
        // Any decode failure yields an empty list, so the next write overwrites corrupt data.
        return runCatching { json.decodeFromString(listSerializer, raw) }
            .getOrElse { emptyList() }
    }

    suspend fun write(records: List<ReminderRecord>) {
        // Callers must pass every record to keep, since this replaces the stored list.
        context.reminderDataStore.edit { prefs ->
            prefs[KEY_RECORDS] = json.encodeToString(listSerializer, records)
        }
    }

    suspend fun clear() {
        context.reminderDataStore.edit { prefs ->
            prefs.remove(KEY_RECORDS)
        }
    }

    companion object {
        private val KEY_RECORDS = stringPreferencesKey("records_json")
        /**
         * Stored JSON with extra fields still decodes.
         */
        private val json = Json { ignoreUnknownKeys = true }
        private val listSerializer = ListSerializer(ReminderRecord.serializer())
    }
}
