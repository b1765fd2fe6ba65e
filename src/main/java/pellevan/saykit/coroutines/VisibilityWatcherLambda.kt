package pellevan.saykit.coroutines

import kotlinx.coroutines.flow.first
import pellevan.saykit.feature.ad.banner.AdBannerManager

/**
 * Suspends until VisibleFilter accepts a visibility value and returns that value.
 */
internal suspend fun AdBannerManager.awaitVisible() =
    visibilities.first(VisibleFilter())
