/*
 * Wraps the Play install referrer client's callback API in one suspending call and maps each setup
 * response code to a case of a sealed result. load() builds a new client per call, starts its
 * connection and suspends until a listener callback fires. On an OK code it reads the referrer
 * details, then ends the connection before resuming. Failures come back as result cases rather
 * than as exceptions, so callers branch on the result type.
 */
package pellevan.saykit.feature.install_referrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** The store's answer to the question where the game was installed from. */
sealed class InstallReferrerResult {
    data class Ok(
        val installReferrer: String,
        val referrerClickTimestampSeconds: Long,
        val installBeginTimestampSeconds: Long,
    ) : InstallReferrerResult()

    object FeatureNotSupported : InstallReferrerResult()
    object ServiceUnavailable : InstallReferrerResult()
    object DeveloperError : InstallReferrerResult()
    object PermissionError : InstallReferrerResult()
    object ServiceDisconnected : InstallReferrerResult()
    class ReferrerDetailsError(val throwable: Throwable) : InstallReferrerResult()
    /**
     * Keeps a response code that the mapping below does not name, so the raw number is not lost.
     */
    data class Unknown(val code: Int) : InstallReferrerResult()
}

interface InstallReferrerLoader {
    interface Dependencies {
        val context: Context
    }

    /** Connects to the store's referrer service, reads the referrer and disconnects. */
    suspend fun load(): InstallReferrerResult
}

/**
 * The returned object takes context from dependencies by delegation, so load() reads it directly.
 */
fun InstallReferrerLoader(dependencies: InstallReferrerLoader.Dependencies): InstallReferrerLoader =
    object : InstallReferrerLoader, InstallReferrerLoader.Dependencies by dependencies {
        override suspend fun load(): InstallReferrerResult = suspendCancellableCoroutine { continuation ->
            val client = InstallReferrerClient.newBuilder(context).build()
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    val result = when (responseCode) {
                        InstallReferrerResponse.OK -> try {
                            // The details are read only inside the setup callback, while the
                            // connection is open. The getter can throw, and the catch turns that
                            // into ReferrerDetailsError instead of letting it escape the callback.
                            val details = client.installReferrer
                            InstallReferrerResult.Ok(
                                details.installReferrer,
                                details.referrerClickTimestampSeconds,
                                details.installBeginTimestampSeconds,
                            )
                        } catch (e: Exception) {
                            InstallReferrerResult.ReferrerDetailsError(e)
                        }
                        InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> InstallReferrerResult.FeatureNotSupported
                        InstallReferrerResponse.SERVICE_UNAVAILABLE -> InstallReferrerResult.ServiceUnavailable
                        InstallReferrerResponse.DEVELOPER_ERROR -> InstallReferrerResult.DeveloperError
                        InstallReferrerResponse.PERMISSION_ERROR -> InstallReferrerResult.PermissionError
                        InstallReferrerResponse.SERVICE_DISCONNECTED -> InstallReferrerResult.ServiceDisconnected
                        else -> InstallReferrerResult.Unknown(responseCode)
                    }
                    // The connection is ended once the answer is mapped, whatever the code, since
                    // each client serves a single read.
                    client.endConnection()
                    // Resuming a continuation twice throws, and the disconnect callback below may
                    // already have resumed it. After cancellation the check also drops the result.
                    if (continuation.isActive) continuation.resume(result)
                }

                override fun onInstallReferrerServiceDisconnected() {
                    // A disconnect before setup finishes answers ServiceDisconnected, the same
                    // case as the SERVICE_DISCONNECTED code. If setup has already resumed, the
                    // check makes this a no-op.
                    if (continuation.isActive) continuation.resume(InstallReferrerResult.ServiceDisconnected)
                }
            })
        }
    }
