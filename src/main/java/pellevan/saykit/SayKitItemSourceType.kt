package pellevan.saykit

/** How the player got or lost an item, given to [SayKit.trackItem] and [SayKit.trackItemLoss]. */
enum class SayKitItemSourceType {
    SoftCurrency,
    HardCurrency,
    InApp,
    Rewarded,
    Gameplay,
    Bonus,
}
