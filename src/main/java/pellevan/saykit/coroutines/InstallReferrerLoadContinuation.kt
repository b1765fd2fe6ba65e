/*
 * Runs the install referrer loader and returns whatever load returns.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.feature.install_referrer.InstallReferrerLoader

suspend fun loadInstallReferrer(loader: InstallReferrerLoader) = loader.load()
