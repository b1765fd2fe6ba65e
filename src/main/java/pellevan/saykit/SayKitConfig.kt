package pellevan.saykit

/**
 * What the game sets before [SayKit.initIfNeeded].
 *
 * @property customNotificationRequest the game asks for the notification token itself
 * @property overrideAnalyticSegment analytic segment to use instead of the assigned one; negative for none
 */
class SayKitConfig @JvmOverloads constructor(
    @JvmField var customNotificationRequest: Boolean = false,
    @JvmField var overrideAnalyticSegment: Int = -1,
)
