package pellevan.saykit

/**
 * A text of the game with its values filled in, and the [language] it is written in. The text is
 * empty when the game has none for the key.
 */
class SayKitLocalization(
    @JvmField val text: String,
    @JvmField val language: SayKitLanguage,
)
