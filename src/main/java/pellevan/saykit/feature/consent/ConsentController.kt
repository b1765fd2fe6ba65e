package pellevan.saykit.feature.consent

/** The steps of a consent run, in the order the consent manager takes them. */
interface ConsentController {
    /** Forgets the stored answer, so the run that follows asks the player again. */
    suspend fun refreshConsent()

    /** Asks the consent SDK whether consent applies on this device. */
    suspend fun prepareConsent()

    /** Where consent applies and no answer is stored, gets the player's answer. */
    suspend fun process()

    /** Stores and tracks the answer got by [process], if any. */
    suspend fun finishConsent()
}
