/*
 * Registers for the application's activity lifecycle callbacks and acts only on the activity that
 * CurrentActivity holds as current, ignoring every other activity. Resume and pause set resumes.
 * Destroying the current activity clears both resumes and CurrentActivity, and that is what lets
 * waitActivityDestroyed return.
 */
package pellevan.saykit.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import pellevan.saykit.util.CurrentActivity

/** Follows the game's activity through its lifecycle. */
interface GameActivity {
    /** Whether the game's activity is in the foreground. */
    val resumes: StateFlow<Boolean>

    /** Suspends until the game has a created activity and returns it. */
    suspend fun waitActivityCreated(): Activity

    /** Suspends until the activity that is current now is destroyed. */
    suspend fun waitActivityDestroyed()
}

fun GameActivity(application: Application): GameActivity = object : GameActivity,
    Application.ActivityLifecycleCallbacks {
    override val resumes = MutableStateFlow(false)

    init {
        // Callbacks arrive only for events after registration, so an activity already resumed when
        // this object is made leaves resumes false until it resumes again.
        application.registerActivityLifecycleCallbacks(this)
    }

    override suspend fun waitActivityCreated(): Activity = CurrentActivity.waitActivity()

    override suspend fun waitActivityDestroyed() {
        // With no current activity there is nothing to wait for, so it returns at once. Otherwise
        // it suspends until the held activity, compared by identity, is replaced or cleared.
        val activity = CurrentActivity.activity.value ?: return
        CurrentActivity.activity.first { it !== activity }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        if (activity === CurrentActivity.activity.value) resumes.value = true
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity === CurrentActivity.activity.value) resumes.value = false
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === CurrentActivity.activity.value) {
            resumes.value = false
            CurrentActivity.update(null)
        }
    }
}
