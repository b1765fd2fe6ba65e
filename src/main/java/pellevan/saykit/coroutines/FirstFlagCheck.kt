package pellevan.saykit.coroutines

class FirstFlagCheck {

    operator fun invoke(
        first: Boolean,
        second: Boolean,
        third: Boolean,
        fourth: Boolean,
    ): Boolean {
        // True only for true, false, true, true; every other mix gives false.
        return first && !second && third && fourth
    }
}
