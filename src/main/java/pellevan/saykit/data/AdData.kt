package pellevan.saykit.data

/** The kind of fullscreen ad on screen. */
enum class AdType { None, Interstitial, Rewarded }

/** One ad impression: its type ("i", "r" or "b"), Unix time in seconds and revenue. */
data class ImpressionObject(
    val type: String,
    val time: Int,
    val revenue: Float = 0f,
)
