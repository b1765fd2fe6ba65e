package pellevan.saykit.util

import android.app.Dialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response
import pellevan.saykit.ServiceLocator
import java.io.IOException

val Int.asBoolean: Boolean get() = this != 0

@JvmName("toBoolean")
fun Int.getAsBoolean(): Boolean = asBoolean

/** The value clamped into the Int range. */
val Long.asInt: Int get() = coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()

suspend fun <T> emit(flow: MutableSharedFlow<T>, value: T) = flow.emit(value)

/** Adds [value] under [name] as JSON: null, a number, a string, a boolean or a list. */
fun JsonObject.putProperty(name: String, value: Any?) = add(name, Gson().toJsonTree(value))

fun Dialog.safeDismiss() {
    runCatching { dismiss() }
}

/**
 * Starts [block] as a child of the calling coroutine, in [context], and returns without waiting
 * for it. A block that fails is reported to the context's handler and stops neither the caller
 * nor the other blocks.
 */
suspend fun suspendLaunch(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend () -> Unit,
): Job {
    val supervisor = SupervisorJob(coroutineContext[Job])
    // Completed at once, the supervisor ends with the block and lets the caller complete.
    return CoroutineScope(coroutineContext + supervisor).launch(context) { block() }.also { supervisor.complete() }
}

/** Reads the whole body off the calling thread and closes the response; an error status throws. */
suspend fun Response.suspendReadBytesSafety(): ByteArray = withContext(Dispatchers.IO) {
    use {
        if (!isSuccessful) throw IOException("HTTP $code for ${request.url}")
        body?.bytes() ?: ByteArray(0)
    }
}

suspend fun Response.suspendReadUtf8StringSafety(): String = suspendReadBytesSafety().toString(Charsets.UTF_8)

/** Reports what the SDK caught: log, event and crash report. */
fun reportException(tag: String, e: Throwable) {
    ServiceLocator.logger.value.logError(tag, e)
    ServiceLocator.eventsTracker.value.track("sk_exception", text1 = tag, text2 = e.message)
    ServiceLocator.firebaseCrashlyticsWrapper.value.recordException(e)
}

/** Calls a game's callback on the work context; what it throws is reported, not rethrown. */
suspend fun callGameCallback(tag: String, block: () -> Unit) =
    withContext(ServiceLocator.coroutineContexts.value.work) {
        try {
            block()
        } catch (e: Throwable) {
            reportException(tag, e)
        }
    }
