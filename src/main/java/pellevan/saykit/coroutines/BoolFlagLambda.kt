/*
 * Suspending identity function: invoke returns the given flag unchanged.
 */
package pellevan.saykit.coroutines

class BoolFlagLambda {
    suspend operator fun invoke(flag: Boolean): Boolean {
        return flag
    }
}
