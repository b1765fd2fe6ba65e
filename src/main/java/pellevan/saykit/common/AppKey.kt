/*
 * Declares the app key contract and a factory that passes its manifest-parameter dependencies to
 * AppKeyImpl.
 */
package pellevan.saykit.common

interface AppKey {
    interface Dependencies {
        val manifestParameters: ManifestParameters
    }

    val value: String
}

fun AppKey(dependencies: AppKey.Dependencies): AppKey {
    return AppKeyImpl(dependencies)
}
