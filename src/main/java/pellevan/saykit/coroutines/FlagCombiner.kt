/*
 * True only when not loaded, not premium, connected and resumed.
 */
package pellevan.saykit.coroutines

class FlagCombiner {

    operator fun invoke(
        loaded: Boolean,
        premium: Boolean,
        connected: Boolean,
        resumed: Boolean,
    ): Boolean {
        return !loaded && !premium && connected && resumed
    }
}
