/*
 * Single-method callback a game passes to receive a token as a string.
 */
package pellevan.saykit

fun interface SayKitNotificationTokenReceivedCallback {
    fun invoke(token: String)
}
