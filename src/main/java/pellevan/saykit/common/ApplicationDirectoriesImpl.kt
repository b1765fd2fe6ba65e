/*
 * Resolves the external files, internal files and shared-preferences folders from the context and
 * creates each of them when the object is built.
 */
package pellevan.saykit.common

import android.content.Context

import java.io.File

class ApplicationDirectoriesImpl(
    private val dependencies: ApplicationDirectories.Dependencies,
) : ApplicationDirectories, ApplicationDirectories.Dependencies {
    /**
     * getExternalFilesDir can return null when external storage is unavailable, hence the safe
     * call in init.
     */
    override val filesExternal = dependencies.context.getExternalFilesDir(null)
    override val filesInternal = dependencies.context.filesDir
    /**
     * Placed beside filesDir, under the same parent directory.
     */
    override val sharedPreferences = File(filesInternal.parentFile, "shared_prefs")

    init {
        filesExternal?.mkdirs()
        filesInternal.mkdirs()
        sharedPreferences.mkdirs()
    }

    override val context: Context get() = dependencies.context
}
