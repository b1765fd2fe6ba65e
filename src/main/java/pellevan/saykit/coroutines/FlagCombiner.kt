package pellevan.saykit.coroutines

class FlagCombiner {

    operator fun invoke(
        first: Boolean,
        second: Boolean,
        third: Boolean,
        fourth: Boolean,
    ): Boolean {
        // True only for false, false, true, true; every other mix gives false.
        return !first && !second && third && fourth
    }
}
