// Stand-in for the store's in-app review SDK. There is no store on this host, so the flow ends at once
// without a dialog, as when the store decides not to show one; it only logs the launch.
package com.google.android.play.core.review

import android.app.Activity
import android.util.Log

object ReviewManager {
    fun launchReviewFlow(activity: Activity) {
        Log.i("ReviewManager", "review flow launched for ${activity.packageName}")
    }
}
