package pellevan.shared.util

import android.app.Activity
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import pellevan.shared.manager.AdvertisingIdManager

/** The shared module's advertising id manager, made by [initSharedModule]. */
var sharedAdvertisingIdManager: AdvertisingIdManager? = null
    private set

/** Sets up the shared module from the game's activity, once; later calls keep the first set-up. */
fun initSharedModule(activity: Activity) {
    if (sharedAdvertisingIdManager == null) {
        sharedAdvertisingIdManager = AdvertisingIdManager(activity.applicationContext)
    }
}

/** Throws CancellationException when the calling coroutine is no longer active. */
suspend fun checkIsActive() = coroutineContext.ensureActive()

val Int.asString: String get() = toString()

fun Float.getAsString(): String = toString()

@JvmName("getOrEmptyOf")
fun String?.getOrEmpty(): String = this ?: ""

@JvmName("getOrEmptyFor")
fun getOrEmpty(value: String?): String = value.getOrEmpty()

val String?.orEmpty: String get() = this ?: ""

/** The trimmed text, or null when it is null or blank. */
val String?.trimOrNullIfBlank: String? get() = this?.trim()?.takeIf { it.isNotEmpty() }
