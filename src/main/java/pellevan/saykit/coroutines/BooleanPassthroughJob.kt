/*
 * Returns the Boolean given at construction, unchanged, on every run.
 */
package pellevan.saykit.coroutines

class BooleanPassthroughJob(
    private val result: Boolean
) {

    fun run(): Boolean {
        return result
    }
}
