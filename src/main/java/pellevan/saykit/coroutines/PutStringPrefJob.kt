/*
 * Saves the string under key in PlayerPrefs preferences, and apply writes it to disk
 * asynchronously.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.unity.PlayerPrefs

class PutStringPrefJob(
    private val key: String,
    private val value: String
) {

    fun run() {
        PlayerPrefs.sharedPreferences.edit().putString(key, value).apply()
    }
}
