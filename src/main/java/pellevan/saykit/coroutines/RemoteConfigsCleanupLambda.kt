/*
 * Runs cleanIfNeeded on the remote configs cleaner held by AnalyticsEvent.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.AnalyticsEvent

class RemoteConfigsCleanupLambda {
    suspend operator fun invoke() {
        AnalyticsEvent.remoteConfigsCleaner.cleanIfNeeded()
    }
}
