/*
 * init compares the app's version code with the remote config's min_app_version. Only when the app
 * is older does it track the popup and launch, in the logic scope, a channelFlow that shows the
 * dialog on the UI context through AppUpdateDialogLambda. The dialog's button sends Unit into that
 * flow, and UpdateClickCollector collects the clicks. The single implementation is the manager,
 * the dialog maker and the controller at once. Each role exposes the dependencies as host, so
 * those helpers reach everything through the one object.
 */
package pellevan.saykit.feature.app_update

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.GameActivity
import pellevan.saykit.coroutines.AppUpdateDialogLambda
import pellevan.saykit.coroutines.UpdateClickCollector
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.common.AppInfo

/**
 * Asks the player to update when the app's version code is below the remote config's
 * min_app_version; the dialog's button opens the app's store page.
 */
interface AppUpdateManager {
    interface Dependencies {
        val appInfo: AppInfo
        val coroutineContexts: CoroutineContexts
        val coroutineScopeLogic: CoroutineScope
        val eventsTracker: EventsTracker
        val gameActivity: GameActivity
        val logger: Logger
        val remoteConfigManager: RemoteConfigManager
        val storeDeepLinkFactory: StoreDeepLinkFactory
        val storeDeepLinkLauncher: StoreDeepLinkLauncher
    }

    /** Returns at once; the dialog stays on the game's activity, shown again when it is recreated. */
    suspend fun init()
}

/** Makes the update dialog; its button sends a click into the scope. */
interface AppUpdateDialogs {
    val host: AppUpdateManager.Dependencies

    fun createDialog(
        scope: ProducerScope<Unit>,
        activity: Activity,
        title: String,
        message: String,
        buttonText: String,
    ): Dialog
}

/** Handles the clicks of the update dialog. */
interface AppUpdateController {
    val host: AppUpdateManager.Dependencies
}

fun AppUpdateManager(dependencies: AppUpdateManager.Dependencies): AppUpdateManager {
    // Implementing all three interfaces lets the same object be passed both as the dialog maker
    // and as the click handler.
    class AppUpdateManagerImpl(
        override val host: AppUpdateManager.Dependencies,
    ) : AppUpdateManager, AppUpdateDialogs, AppUpdateController, AppUpdateManager.Dependencies by host {
        override suspend fun init() {
            val versionCode = appInfo.version.code
            val minVersion = remoteConfigManager.remoteConfig.runtime.min_app_version
            logger.logDebug("[AppUpdateManager][init] versionCode=$versionCode minVersion=$minVersion")
            // An equal version passes. With code 41 and min 41 nothing is shown; with code 40 the
            // dialog appears.
            if (versionCode >= minVersion) return
            eventsTracker.track("sk_app_update_popup_show", value1 = versionCode, value2 = minVersion)
            // Launching in the logic scope lets init return without waiting for the dialog or any
            // click.
            coroutineScopeLogic.launch {
                // The channel stays open only while the block runs, so clicks reach the collector
                // only during that time.
                channelFlow {
                    withContext(coroutineContexts.ui) {
                        AppUpdateDialogLambda(
                            this@AppUpdateManagerImpl, this@channelFlow,
                            "Update available",
                            "A new version of the game is available. Please update to keep playing.",
                            "Update",
                        )()
                    }
                }.collect(UpdateClickCollector(this@AppUpdateManagerImpl))
            }
        }

        /**
         * With setCancelable(false), back presses and outside touches do not dismiss the dialog.
         * The button uses trySend, which does not suspend on the UI thread.
         */
        override fun createDialog(
            scope: ProducerScope<Unit>,
            activity: Activity,
            title: String,
            message: String,
            buttonText: String,
        ): Dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(buttonText) { _, _ -> scope.trySend(Unit) }
            .create()
    }

    return AppUpdateManagerImpl(dependencies)
}
