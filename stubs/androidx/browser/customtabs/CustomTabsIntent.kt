// Stand-in for the browser tab library (androidx.browser custom tabs, an AAR): opens the url with a
// plain ACTION_VIEW intent, which the device's browser takes.
package androidx.browser.customtabs

import android.content.Context
import android.content.Intent
import android.net.Uri

class CustomTabsIntent private constructor() {
    class Builder {
        fun build() = CustomTabsIntent()
    }

    fun launchUrl(context: Context, url: Uri) {
        context.startActivity(Intent(Intent.ACTION_VIEW, url))
    }
}
