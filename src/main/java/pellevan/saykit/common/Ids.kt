package pellevan.saykit.common

import java.util.UUID

interface CurrentSession {
    /** A new id each time the process starts. */
    val value: String
}

fun CurrentSession(): CurrentSession = object : CurrentSession {
    override val value = UUID.randomUUID().toString()
}

interface DeviceId {
    /** The SDK's own id of this installation, made once and kept in storage. */
    val value: String
}

fun DeviceId(storage: Storage): DeviceId = object : DeviceId {
    override val value: String by lazy {
        storage.deviceId.ifBlank { UUID.randomUUID().toString().also { storage.deviceId = it } }
    }
}

interface UserId {
    /** The id the player is known by: the advertising id where there is a usable one, else [DeviceId]. */
    val value: String

    fun update()
}

fun UserId(advertisingId: AdvertisingId, deviceId: DeviceId): UserId = object : UserId {
    @Volatile
    override var value: String = deviceId.value

    override fun update() {
        val id = advertisingId.value
        value = if (id.isBlank() || id.all { it == '0' || it == '-' }) deviceId.value else id
    }
}

interface PlayerId {
    /** The game's own id of the player, empty until the game sets one. */
    val value: String

    fun update(value: String)
}

fun PlayerId(storage: Storage): PlayerId = object : PlayerId {
    override val value: String get() = storage.playerId

    override fun update(value: String) {
        storage.playerId = value
    }
}
