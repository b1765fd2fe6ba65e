package pellevan.saykit.common

import pellevan.saykit.SayKitConfig

/** What the game configured on this device: its [SayKitConfig] and whether logs are on. */
interface LocalConfig {
    val config: SayKitConfig?
    val logsEnabled: Boolean

    fun update(config: SayKitConfig)
    fun setLogsEnabled(enabled: Boolean)
}

fun LocalConfig(): LocalConfig = object : LocalConfig {
    @Volatile
    override var config: SayKitConfig? = null

    @Volatile
    private var enabled: Boolean = false

    override val logsEnabled: Boolean get() = enabled

    override fun update(config: SayKitConfig) {
        this.config = config
    }

    override fun setLogsEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
