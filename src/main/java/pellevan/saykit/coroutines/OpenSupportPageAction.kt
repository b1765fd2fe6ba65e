/*
 * Invoking opens the SayKit support page at the stored url, passing the title through
 * trimOrNullIfBlank.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.SayKit
import pellevan.shared.util.trimOrNullIfBlank

class OpenSupportPageAction(
    private val url: String,
    private val title: String,
) {

    suspend operator fun invoke() {
        SayKit.supportPage.open(
            url,
            title.trimOrNullIfBlank,
        )
    }
}
