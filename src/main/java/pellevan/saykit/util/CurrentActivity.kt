package pellevan.saykit.util

import android.app.Activity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/** The game's current activity: the one attached last, until it is destroyed. */
object CurrentActivity {
    private val activityState = MutableStateFlow<Activity?>(null)

    val activity: StateFlow<Activity?> get() = activityState

    fun update(activity: Activity?) {
        activityState.value = activity
    }

    /** Suspends until there is a current activity and returns it. */
    suspend fun waitActivity(): Activity = activityState.filterNotNull().first()
}
