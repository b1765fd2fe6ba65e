package pellevan.saykit.feature.remote_config

import pellevan.saykit.SayKitRemoteConfigUpdatedCallback

/**
 * The remote config: set up from the local config first, then from the server. The object
 * pellevan.saykit.domain.RemoteConfigManager implements it.
 */
interface RemoteConfigManager {
    // Named apart from getRemoteConfig() on the JVM, where both would be that method.
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("remoteConfig")
    val remoteConfig: RemoteConfig

    /** Whether the config in use came from the server during this run. */
    val loadedFromNetwork: Boolean

    /** Sets up the config from the last cached file, else from the defaults. */
    suspend fun initLocalConfig(appKey: String, version: String)

    /** Loads the config from the server with a short timeout; without an answer the local config stays. */
    suspend fun loadFromInit()

    suspend fun callRemoteConfigUpdatedCallback()

    fun getRemoteConfig(): RemoteConfig

    /** Path of the file the server's last answer is cached in. */
    fun getCachePath(): String

    /** Starts an update from the server and returns whether it started. */
    fun requestManualConfigUpdate(): Boolean

    /** Asks the server for the config of [sourceVersion] and uses it from now on. */
    suspend fun requestConfigMigration(sourceVersion: String)

    fun setRemoteConfigUpdatedCallback(callback: SayKitRemoteConfigUpdatedCallback)
}
