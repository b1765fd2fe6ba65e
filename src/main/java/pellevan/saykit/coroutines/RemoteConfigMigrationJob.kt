/*
 * Requests a config migration from SayKit's remote config manager and hands over group after
 * orEmpty.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.SayKit
import pellevan.shared.util.orEmpty

class RemoteConfigMigrationJob(
    private val group: String?
) {

    suspend fun run() {
        SayKit.remoteConfigManager.requestConfigMigration(group.orEmpty)
    }
}
