/*
 * Lists the backend environments with their base URLs and keeps a process-wide cached selection in
 * the companion. load copies the saved environment and custom URL from EnvStore into the cache,
 * and save updates the cache before persisting. current and currentBaseUrl only read the cache.
 * Until load or save runs, the selection is PROD with no custom address.
 */
package com.ralreza.richlegai.data.network

import com.ralreza.richlegai.data.local.EnvStore

enum class ApiEnvironment(val displayName: String, val defaultBaseUrl: String) {
    PROD("生产", "https://api.app.example/app-api/"),
    STAGING("预发", "https://stg-api.app.example/app-api/"),
    LOCAL("本地", "http://10.0.2.2:48080/app-api/"),
    /**
     * CUSTOM has no built-in address, so its base URL always comes from the cached custom URL.
     */
    CUSTOM("自定义", "");

    companion object {
        private val buildEnv: ApiEnvironment = fromRawValue("PROD")

        /** 当前生效的环境（load / save 写入的选择，未选择时为 build 值） */
        val current: ApiEnvironment get() = cachedEnv

        /** 当前 baseUrl；CUSTOM 使用保存的自定义地址 */
        val currentBaseUrl: String get() = if (cachedEnv == CUSTOM) cachedCustomUrl else cachedEnv.defaultBaseUrl

        /**
         * Matching is exact and case-sensitive against the enum names, so any other value, such as
         * "prod" or "Staging", falls back to PROD.
         */
        fun fromRawValue(raw: String): ApiEnvironment =
            entries.firstOrNull { it.name == raw } ?: PROD

        /** load / save 写入的缓存值 */
        @Volatile private var cachedEnv: ApiEnvironment = buildEnv
        @Volatile private var cachedCustomUrl: String = ""

        val currentCustomUrl: String get() = cachedCustomUrl

        suspend fun load(store: EnvStore) {
            val (env, custom) = store.read()
            cachedEnv = env
            cachedCustomUrl = custom
        }

        suspend fun save(store: EnvStore, env: ApiEnvironment, customUrl: String) {
            // The cache changes before the store write, so current reflects the new choice even
            // while the write is pending or if it throws.
            cachedEnv = env
            cachedCustomUrl = customUrl
            store.write(env, customUrl)
        }
    }
}
