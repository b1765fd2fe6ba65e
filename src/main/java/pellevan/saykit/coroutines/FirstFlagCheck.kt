/*
 * True only when visible, connected and resumed all hold and premium does not.
 */
package pellevan.saykit.coroutines

class FirstFlagCheck {

    operator fun invoke(
        visible: Boolean,
        premium: Boolean,
        connected: Boolean,
        resumed: Boolean,
    ): Boolean {
        return visible && !premium && connected && resumed
    }
}
