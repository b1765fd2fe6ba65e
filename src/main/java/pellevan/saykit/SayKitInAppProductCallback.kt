package pellevan.saykit

/**
 * Gets the answer of [SayKit.checkInAppProduct]: isSuccess is false when the product json could not
 * be read, isPurchased tells whether the store knows a purchase of that product.
 */
fun interface SayKitInAppProductCallback {
    fun invoke(isSuccess: Boolean, isPurchased: Boolean)
}
