// Stand-in for the app store's install-referrer library: the client the SDK asks where the game was
// installed from. There is no store service on this host, so it answers SERVICE_UNAVAILABLE unless
// test code gives it the details of an install.
package com.android.installreferrer.api

import android.content.Context

class ReferrerDetails(
    val installReferrer: String,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long,
)

interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)
    fun onInstallReferrerServiceDisconnected()
}

class InstallReferrerClient private constructor() {
    object InstallReferrerResponse {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 1
        const val FEATURE_NOT_SUPPORTED = 2
        const val DEVELOPER_ERROR = 3
        const val PERMISSION_ERROR = 4
    }

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun build() = InstallReferrerClient()
    }

    fun startConnection(listener: InstallReferrerStateListener) {
        listener.onInstallReferrerSetupFinished(
            if (details != null) InstallReferrerResponse.OK else InstallReferrerResponse.SERVICE_UNAVAILABLE
        )
    }

    fun endConnection() = Unit

    val installReferrer: ReferrerDetails
        get() = details ?: throw IllegalStateException("no install details")

    companion object {
        /** The install the store knows of; only test code sets it. */
        @Volatile
        var details: ReferrerDetails? = null

        fun newBuilder(context: Context) = Builder(context)
    }
}
