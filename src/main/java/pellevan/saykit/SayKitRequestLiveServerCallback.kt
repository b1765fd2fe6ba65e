package pellevan.saykit

/** Gets the live server's answer, or the error when there is none (then [response] is null). */
fun interface SayKitRequestLiveServerCallback {
    fun invoke(response: String?, error: String?)
}
