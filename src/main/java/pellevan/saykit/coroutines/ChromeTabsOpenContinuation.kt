/*
 * Opens the given URL through the launcher and returns that call's result.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.feature.chrome_tabs.ChromeTabsLauncher

suspend fun openChromeTab(launcher: ChromeTabsLauncher, url: String) = launcher.open(url)
