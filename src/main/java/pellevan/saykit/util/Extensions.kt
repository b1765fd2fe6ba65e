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
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response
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
 * for it.
 */
suspend fun suspendLaunch(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend () -> Unit,
): Job = CoroutineScope(coroutineContext).launch(context) { block() }

/** Reads the whole body off the calling thread and closes the response; an error status throws. */
suspend fun Response.suspendReadBytesSafety(): ByteArray = withContext(Dispatchers.IO) {
    use {
        if (!isSuccessful) throw IOException("HTTP $code for ${request.url}")
        body?.bytes() ?: ByteArray(0)
    }
}

suspend fun Response.suspendReadUtf8StringSafety(): String = suspendReadBytesSafety().toString(Charsets.UTF_8)
