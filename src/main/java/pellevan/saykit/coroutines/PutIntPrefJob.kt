/*
 * Saves the int under key in PlayerPrefs preferences, and apply writes it to disk asynchronously.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.unity.PlayerPrefs

class PutIntPrefJob(
    private val key: String,
    private val value: Int
) {

    fun run() {
        PlayerPrefs.sharedPreferences.edit().putInt(key, value).apply()
    }
}
