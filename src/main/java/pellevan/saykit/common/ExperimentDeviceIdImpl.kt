/*
 * Holds the experiment device ID, loaded from storage at construction. update writes a changed
 * value to memory and storage, then tracks an sk_edid_update event carrying the new and old
 * values.
 */
package pellevan.saykit.common

class ExperimentDeviceIdImpl(
    private val dependencies: ExperimentDeviceId.Dependencies,
) : ExperimentDeviceId, ExperimentDeviceId.Dependencies by dependencies {
    private var experimentDeviceId: String? = dependencies.storage.experimentDeviceId

    override val value: String?
        get() = experimentDeviceId

    override fun update(value: String?) {
        logger.logDebug("[ExperimentDeviceId][update] value=$value")
        val previous = experimentDeviceId
        // Equal values, including null to null, change nothing, so no duplicate event is sent.
        if (value != previous) {
            experimentDeviceId = value
            storage.experimentDeviceId = value
            eventsTracker.track(
                event = "sk_edid_update",
                text1 = value,
                text2 = previous,
            )
        }
    }
}
