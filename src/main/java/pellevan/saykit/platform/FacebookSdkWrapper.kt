/*
 * Starts the social SDK with the given context when init is called. isInitialized asks the SDK
 * itself, so it also reflects a start made outside this wrapper.
 */
package pellevan.saykit.platform

import android.content.Context
import com.facebook.FacebookSdk

/** Starts the social SDK; [isInitialized] is the SDK's own answer. */
interface FacebookSdkWrapper {
    interface Dependencies {
        val context: Context
        val logger: Logger
    }

    fun init()
    fun isInitialized(): Boolean
}

fun FacebookSdkWrapper(dependencies: FacebookSdkWrapper.Dependencies): FacebookSdkWrapper {
    class FacebookSdkWrapperImpl(
        private val dependencies: FacebookSdkWrapper.Dependencies,
    ) : FacebookSdkWrapper, FacebookSdkWrapper.Dependencies by dependencies {
        override fun init() {
            logger.logDebug("[FacebookSdkWrapper][init]")
            // Every call reaches sdkInitialize; the SDK decides what a repeated call does.
            FacebookSdk.sdkInitialize(context)
        }

        override fun isInitialized(): Boolean = FacebookSdk.isInitialized()
    }

    return FacebookSdkWrapperImpl(dependencies)
}
