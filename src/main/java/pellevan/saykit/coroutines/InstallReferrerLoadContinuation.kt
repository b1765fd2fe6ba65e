package pellevan.saykit.coroutines

import pellevan.saykit.feature.install_referrer.InstallReferrerLoader2

/**
 * Returns the result of load as is.
 */
suspend fun installReferrerLoadContinuation(loader: InstallReferrerLoader2) = loader.load()
