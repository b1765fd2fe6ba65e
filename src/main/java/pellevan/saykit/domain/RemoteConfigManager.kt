package pellevan.saykit.domain

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.ServiceLocator
import pellevan.saykit.coroutines.RemoteConfigCallbackInvoker
import pellevan.saykit.coroutines.RemoteConfigPostJob
import pellevan.saykit.coroutines.RemoteConfigsCleanupLambda
import pellevan.saykit.feature.remote_config.RemoteConfig

/**
 * The remote config in use: the cached answer of the server for this app version, else the
 * defaults, until the server answers. Each answer is cached for the next start.
 */
object RemoteConfigManager : pellevan.saykit.feature.remote_config.RemoteConfigManager {
    val logger by ServiceLocator.logger
    val eventsTracker by ServiceLocator.eventsTracker
    val firebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper
    val networkClient by ServiceLocator.networkClient
    private val applicationDirectories by ServiceLocator.applicationDirectories
    private val coroutineContexts by ServiceLocator.coroutineContexts
    private val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic
    private val deviceId by ServiceLocator.deviceId
    private val manifestParameters by ServiceLocator.manifestParameters

    @Volatile
    var remoteConfigUpdatedCallback: SayKitRemoteConfigUpdatedCallback? = null
        private set

    @Volatile
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("remoteConfig")
    override var remoteConfig = RemoteConfig()
        private set

    @Volatile
    override var loadedFromNetwork = false
        private set

    /** Unix time in seconds when the server's config in use was requested; 0 before one. */
    @Volatile
    var requestConfigTimestamp = 0
        private set

    private var appKey = ""
    private var version = ""

    /** The text [remoteConfig] was read from, to tell a changed config; null for the defaults. */
    private var configText: String? = null
    private var updateJob: Job? = null

    override suspend fun initLocalConfig(appKey: String, version: String) {
        this.appKey = appKey
        this.version = version
        val cache = File(getCachePath())
        val text = withContext(coroutineContexts.work) { cache.takeIf { it.isFile }?.readText() } ?: return
        try {
            use(text)
        } catch (e: Exception) {
            logger.logError("[RemoteConfigManager][initLocalConfig]", e)
        }
    }

    override suspend fun loadFromInit() {
        load(INIT_TIMEOUT)
    }

    override suspend fun callRemoteConfigUpdatedCallback() {
        withContext(coroutineContexts.work) {
            RemoteConfigCallbackInvoker().invokeCallback()
        }
    }

    override fun getRemoteConfig(): RemoteConfig = remoteConfig

    override fun getCachePath(): String =
        File(applicationDirectories.filesInternal, "saykit_configs/config_$version.json").path

    /** Not before the init has set up the local config, and not while an update runs. */
    @Synchronized
    override fun requestManualConfigUpdate(): Boolean {
        if (appKey.isEmpty() || updateJob?.isActive == true) return false
        updateJob = coroutineScopeLogic.launch {
            if (load(UPDATE_TIMEOUT)) callRemoteConfigUpdatedCallback()
        }
        return true
    }

    override suspend fun requestConfigMigration(sourceVersion: String) {
        if (load(UPDATE_TIMEOUT, sourceVersion)) callRemoteConfigUpdatedCallback()
    }

    override fun setRemoteConfigUpdatedCallback(callback: SayKitRemoteConfigUpdatedCallback) {
        remoteConfigUpdatedCallback = callback
    }

    /**
     * Posts what identifies this app and device (and the version to migrate from), caches and uses
     * the answer. Returns whether the config changed; false when the server gave no answer.
     */
    private suspend fun load(timeout: Duration, sourceVersion: String? = null): Boolean {
        val body = JsonObject()
        body.addProperty("app_key", appKey)
        body.addProperty("version", version)
        body.addProperty("device_id", deviceId.value)
        if (sourceVersion != null) body.addProperty("source_version", sourceVersion)
        return try {
            val url = (manifestParameters.serverUrl + "/config").toHttpUrl()
            val timestamp = SKUtils.currentTimestamp
            val text = RemoteConfigPostJob(url, timeout, body.toString())()
            val changed = text != configText
            use(text)
            val cache = File(getCachePath())
            withContext(coroutineContexts.work) {
                cache.parentFile?.mkdirs()
                cache.writeText(text)
            }
            RemoteConfigsCleanupLambda()()
            loadedFromNetwork = true
            requestConfigTimestamp = timestamp
            changed
        } catch (e: Exception) {
            logger.logError("[RemoteConfigManager][load]", e)
            false
        }
    }

    private fun use(text: String) {
        remoteConfig = Gson().fromJson(text, RemoteConfig::class.java) ?: RemoteConfig()
        configText = text
    }
}

private val INIT_TIMEOUT = 3.seconds
private val UPDATE_TIMEOUT = 10.seconds
