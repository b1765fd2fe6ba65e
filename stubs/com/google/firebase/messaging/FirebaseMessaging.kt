// Stand-in for Firebase Cloud Messaging (not served by any registry here). It makes one token per
// run, keeps it, prints it and hands it to each listener that asks for it.
package com.google.firebase.messaging

import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: String by lazy { UUID.randomUUID().toString().also { println("[FirebaseMessaging] token: $it") } }

    fun getToken(listener: (String) -> Unit) {
        listener(token)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
