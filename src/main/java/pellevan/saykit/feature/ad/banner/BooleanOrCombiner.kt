/*
 * Returns true when either flag is true, usable as a suspend function reference.
 */
package pellevan.saykit.feature.ad.banner

internal class BooleanOrCombiner {
    
    suspend operator fun invoke(flag1: Boolean, flag2: Boolean): Boolean {
        return flag1 || flag2
    }
}
