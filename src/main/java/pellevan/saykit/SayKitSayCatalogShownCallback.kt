package pellevan.saykit

/** Tells whether the catalogue was shown. */
fun interface SayKitSayCatalogShownCallback {
    fun invoke(isShown: Boolean)
}
