package pellevan.saykit

/** Called on a background thread each time the remote config has changed. */
fun interface SayKitRemoteConfigUpdatedCallback {
    fun invoke()
}
