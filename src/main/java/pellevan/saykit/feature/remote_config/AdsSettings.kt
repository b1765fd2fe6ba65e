package pellevan.saykit.feature.remote_config

/** The ads part of the remote config; an ad unit id missing here is read from the manifest. */
class AdsSettings(
    val maxsdk_interstitial_floor: List<Float>? = null,
    val maxsdk_interstitial_floor_extra: List<String>? = null,
    val maxsdk_rewarded_floor: List<Float>? = null,
    val maxsdk_rewarded_floor_extra: List<String>? = null,
    val maxsdk_interstitial_id: String? = null,
    val maxsdk_rewarded_ids: List<String>? = null,
    val maxsdk_banner_id: String? = null,
    val maxsdk_native_banner_id: String? = null,
    val amazon_rewarded_id: String? = null,
)

/** One ads group of the remote config. */
class AdsGroup(
    /** Seconds after an interstitial during which the next one is skipped. */
    val skip_after_interstitial: Int? = null,
    val placements: List<AdsPlacement> = emptyList(),
)

/** A placement of an ads group; a placement not listed shows ads with no limits. */
class AdsPlacement(
    val name: String = "",
    /** 1 turns the placement's ads off. */
    val disabled: Int = 0,
    /** 1 when the game shows its own popup before the interstitial. */
    val custom_popup: Int = 0,
    /** Seconds after an ad of this placement during which the placement is skipped. */
    val skip_after: Int = 0,
    /** 1 lets a rewarded placement show an interstitial when no rewarded ad is loaded. */
    val interstitial_fallback: Int = 0,
)
