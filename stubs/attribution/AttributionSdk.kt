// Stand-in for an install-attribution SDK (not served by any registry here). It keeps the key and
// user id it is started with and counts the starts, which the real SDK reports as launches, so a
// run can read them back, and prints them.
package attribution

object AttributionSdk {
    @Volatile
    var key: String? = null
        private set

    @Volatile
    var customerUserId: String? = null
        private set

    @Volatile
    var launches: Int = 0
        private set

    @JvmStatic
    @Synchronized
    fun start(key: String, customerUserId: String) {
        this.key = key
        this.customerUserId = customerUserId
        launches++
        println("[AttributionSdk] launch $launches: key=$key, customerUserId=$customerUserId")
    }
}
