package pellevan.saykit.feature.remote_config

import com.google.gson.JsonObject

/**
 * The remote config as the server answers it (read with gson). Every field has a default, so a
 * partial answer or none at all still gives a whole config.
 */
class RemoteConfig(
    val ads_settings: AdsSettings = AdsSettings(),
    val runtime: RuntimeSettings = RuntimeSettings(),
    val ads_groups: List<AdsGroup> = emptyList(),
    val game_settings: JsonObject? = null,
    val localization: Map<String, Map<String, String>> = emptyMap(),
) {
    /** The game's own settings as JSON text, "{}" when the config has none. */
    val gameSettingsJson: String get() = game_settings?.toString() ?: "{}"

    /** The first ads group is the default one. */
    fun findDefaultAdsGroup(): AdsGroup? = ads_groups.firstOrNull()
}

/** Switches and values the SDK reads at run time. */
class RuntimeSettings(
    val disable_no_fill_events: Int = 0,
    val disable_interstitial_lost: Int = 0,
    val interstitial_lost_interval: Int? = null,
    val device_power_manager_disabled: Int = 0,
    val debugMode: Boolean = false,
    /** Lowest app version code the game accepts; older builds get the update dialog. */
    val min_app_version: Int = 0,
)
