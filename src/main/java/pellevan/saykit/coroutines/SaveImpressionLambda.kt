/*
 * Saves one impression with its revenue through ImpressionLogManager.SaveNewImpression, suspending
 * until that save returns.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.data.ImpressionObject
import pellevan.saykit.domain.ImpressionLogManager

class SaveImpressionLambda(
    val impression: ImpressionObject,
    val revenue: Float
) {
    suspend operator fun invoke() {
        ImpressionLogManager.SaveNewImpression(impression, revenue)
    }
}
