/*
 * Tracks whether the device has usable internet over cellular or Wi-Fi and publishes the answer as
 * a state flow. The flow is seeded from the active network when the object is built. The callback
 * registered in init then reruns the same check on every availability, capability or loss event
 * and pushes the result. Each callback inspects the system's active network, not the network
 * passed in, so the flow reflects the default network.
 */
package pellevan.saykit.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import kotlinx.coroutines.flow.MutableStateFlow

class ConnectionInfoImpl(
    private val dependencies: ConnectionInfo.Dependencies,
) : ConnectivityManager.NetworkCallback(), ConnectionInfo, ConnectionInfo.Dependencies by dependencies {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Declared before init, so the flow already exists when the registered callback first writes
     * to it; property initializers run in declaration order.
     */
    override val connections: MutableStateFlow<Boolean> = createConnectionsFlow()

    init {
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build(),
            this,
        )
    }

    override fun onAvailable(network: Network) {
        val hasConnection = hasConnection()
        logger.logDebug("[ConnectionInfo][onAvailable] hasConnection=$hasConnection")
        connections.value = hasConnection
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) {
        val hasConnection = hasConnection()
        logger.logDebug("[ConnectionInfo][onCapabilitiesChanged] hasConnection=$hasConnection")
        connections.value = hasConnection
    }

    override fun onLost(network: Network) {
        val hasConnection = hasConnection()
        logger.logDebug("[ConnectionInfo][onLost] hasConnection=$hasConnection")
        connections.value = hasConnection
    }

    private fun createConnectionsFlow(): MutableStateFlow<Boolean> {
        val hasConnection = hasConnection()
        logger.logDebug("[ConnectionInfo][createConnectionsFlow] hasConnection=$hasConnection")
        return MutableStateFlow(hasConnection)
    }

    /**
     * True only when the active network has the internet capability and a cellular or Wi-Fi
     * transport. No active network or no capabilities gives false, as does any other transport
     * such as ethernet.
     */
    private fun hasConnection(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> false
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            else -> false
        }
    }
}
