package pellevan.saykit.domain

import com.google.gson.Gson
import pellevan.saykit.ServiceLocator
import pellevan.saykit.data.ImpressionObject

private const val KEY_IMPRESSION_LOG = "impression_log"
private const val DAY_SECONDS = 24 * 60 * 60

/** The ad impressions of the last day, kept across starts. */
object ImpressionLogManager {
    private val preferences by ServiceLocator.sharedPreferencesSayKit
    private var impressions: List<ImpressionObject> = emptyList()

    fun Init() {
        impressions = preferences.getString(KEY_IMPRESSION_LOG, null)
            ?.let { Gson().fromJson(it, Array<ImpressionObject>::class.java).toList() }
            .orEmpty()
    }

    /** Adds the impression with its revenue and drops those older than a day. */
    fun SaveNewImpression(impression: ImpressionObject, revenue: Float) {
        val dayAgo = impression.time - DAY_SECONDS
        impressions = impressions.filter { it.time > dayAgo } + impression.copy(revenue = revenue)
        preferences.edit().putString(KEY_IMPRESSION_LOG, Gson().toJson(impressions)).apply()
    }
}
