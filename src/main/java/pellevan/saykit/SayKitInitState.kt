package pellevan.saykit

/** The init's steps, in the order they are reached. */
enum class SayKitInitState {
    None,
    Platform,
    RemoteConfig,
    Consent,
    Idfa,
    Gdpr,
    Done,
}

fun interface SayKitInitStateChangedCallback {
    fun onInitStateChanged(state: SayKitInitState)
}
