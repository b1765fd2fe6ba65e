package pellevan.saykit.unity

import android.content.Context
import android.content.SharedPreferences
import pellevan.saykit.ServiceLocator
import pellevan.saykit.coroutines.PutIntPrefJob

/**
 * The game engine's PlayerPrefs, which the engine keeps in the SharedPreferences file
 * "<packageName>.v2.playerprefs". The SDK's SAYKIT_ keys live there beside the game's own.
 */
object PlayerPrefs {
    /** Name of the engine's SharedPreferences file of the app [context]. */
    fun fileName(context: Context): String = context.packageName + ".v2.playerprefs"

    val sharedPreferences: SharedPreferences by lazy {
        val context = ServiceLocator.context.value
        context.getSharedPreferences(fileName(context), Context.MODE_PRIVATE)
    }

    fun GetInt(key: String, default: Int = 0): Int = sharedPreferences.getInt(key, default)

    fun SetInt(key: String, value: Int) {
        PutIntPrefJob(key, value).run()
    }
}
