package pellevan.saykit.common

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.webkit.WebView
import pellevan.saykit.platform.FirebaseAnalyticsWrapper

// What the init tracks about the device and the run: each tracker sends one event.

private const val KEY_CRASH = "crash"

interface AppInstanceIdTracker {
    interface Dependencies {
        val eventsTracker: EventsTracker
        val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper
    }

    /** Tracks the analytics SDK's id of this app instance. */
    suspend fun track()
}

fun AppInstanceIdTracker(dependencies: AppInstanceIdTracker.Dependencies): AppInstanceIdTracker =
    object : AppInstanceIdTracker, AppInstanceIdTracker.Dependencies by dependencies {
        override suspend fun track() {
            eventsTracker.track("sk_app_instance_id", text1 = firebaseAnalyticsWrapper.getAppInstanceId())
        }
    }

interface CrashTracker {
    interface Dependencies {
        val eventsTracker: EventsTracker
        val sharedPreferencesSayKit: SharedPreferences
    }

    /**
     * Tracks the crash that ended the previous run, if one did, and from now on keeps the next
     * uncaught exception for the next start: the process ends before an event could be sent.
     */
    fun start()
}

fun CrashTracker(dependencies: CrashTracker.Dependencies): CrashTracker =
    object : CrashTracker, CrashTracker.Dependencies by dependencies {
        override fun start() {
            sharedPreferencesSayKit.getString(KEY_CRASH, null)?.let { crash ->
                eventsTracker.track("sk_crash", text1 = crash)
                sharedPreferencesSayKit.edit().remove(KEY_CRASH).apply()
            }
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                // commit(), not apply(): the value must be on disk before the process ends.
                sharedPreferencesSayKit.edit().putString(KEY_CRASH, "${thread.name}: $e").commit()
                previous?.uncaughtException(thread, e)
            }
        }
    }

interface ExitReasonTracker {
    interface Dependencies {
        val context: Context
        val eventsTracker: EventsTracker
    }

    /** Tracks how the previous run of the game ended (Android 11 and later). */
    fun track()
}

fun ExitReasonTracker(dependencies: ExitReasonTracker.Dependencies): ExitReasonTracker =
    object : ExitReasonTracker, ExitReasonTracker.Dependencies by dependencies {
        override fun track() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // The newest record is the previous run: this one has not ended.
            val exit = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 1)
                .firstOrNull() ?: return
            eventsTracker.track(
                event = "sk_exit_reason",
                value1 = exit.reason,
                value2 = exit.importance,
                text1 = exit.description,
            )
        }
    }

interface InstallerInfoTracker {
    interface Dependencies {
        val context: Context
        val eventsTracker: EventsTracker
    }

    /** Tracks the package of the store that installed the game; null when installed otherwise. */
    fun track()
}

fun InstallerInfoTracker(dependencies: InstallerInfoTracker.Dependencies): InstallerInfoTracker =
    object : InstallerInfoTracker, InstallerInfoTracker.Dependencies by dependencies {
        override fun track() {
            @Suppress("DEPRECATION")
            val installer = context.packageManager.getInstallerPackageName(context.packageName)
            eventsTracker.track("sk_installer", text1 = installer)
        }
    }

interface NotificationTracker {
    interface Dependencies {
        val context: Context
        val eventsTracker: EventsTracker
    }

    /** Tracks whether the player lets the game show notifications: 1 or 0. */
    fun track()
}

fun NotificationTracker(dependencies: NotificationTracker.Dependencies): NotificationTracker =
    object : NotificationTracker, NotificationTracker.Dependencies by dependencies {
        override fun track() {
            val enabled = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()
            eventsTracker.track("sk_notifications", value1 = if (enabled) 1 else 0)
        }
    }

interface SdkVersionsTracker {
    interface Dependencies {
        val eventsTracker: EventsTracker
        val sdkInfo: SdkInfo
        val sdkVersions: SdkVersions
    }

    /** Tracks the versions of the SDK and of the promo SDK it carries. */
    fun track()
}

fun SdkVersionsTracker(dependencies: SdkVersionsTracker.Dependencies): SdkVersionsTracker =
    object : SdkVersionsTracker, SdkVersionsTracker.Dependencies by dependencies {
        override fun track() {
            eventsTracker.track("sk_sdk_versions", text1 = sdkInfo.name, text2 = sdkVersions.sayPromo)
        }
    }

interface WebViewVersionTracker {
    interface Dependencies {
        val eventsTracker: EventsTracker
    }

    /** Tracks the package and version of the system's WebView (Android 8 and later). */
    fun track()
}

fun WebViewVersionTracker(dependencies: WebViewVersionTracker.Dependencies): WebViewVersionTracker =
    object : WebViewVersionTracker, WebViewVersionTracker.Dependencies by dependencies {
        override fun track() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val webView = WebView.getCurrentWebViewPackage()
            eventsTracker.track("sk_webview_version", text1 = webView?.packageName, text2 = webView?.versionName)
        }
    }
