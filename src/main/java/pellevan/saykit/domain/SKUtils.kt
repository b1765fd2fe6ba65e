package pellevan.saykit.domain

import com.google.gson.Gson
import pellevan.saykit.SayKitConfig

object SKUtils {
    /** Unix time now, in whole seconds. */
    val currentTimestamp: Int
        get() = (System.currentTimeMillis() / 1000).toInt()

    /** The game's config as JSON, such as {"customNotificationRequest":false,"overrideAnalyticSegment":-1}. */
    fun GetSayKitConfig(config: SayKitConfig): String = Gson().toJson(config)
}
