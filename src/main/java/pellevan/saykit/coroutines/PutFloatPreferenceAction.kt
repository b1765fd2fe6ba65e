/*
 * Stores one float under key in PlayerPrefs' shared preferences; apply writes to disk
 * asynchronously.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.unity.PlayerPrefs

class PutFloatPreferenceAction(
    private val key: String,
    private val value: Float,
) {

    suspend operator fun invoke() {
        PlayerPrefs.sharedPreferences.edit()
            .putFloat(key, value)
            .apply()
    }
}
