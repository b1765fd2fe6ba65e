// Stand-in for the Amazon ads bidding SDK (not served by any registry here): a bid request for a
// slot answers on the main looper with a bid for that slot.
package com.amazon.device.ads

import android.os.Handler
import android.os.Looper

class DTBAdSize(val width: Int, val height: Int, val slotUUID: String)

class DTBAdResponse(val slotUUID: String)

class AdError(val message: String)

interface DTBAdCallback {
    fun onSuccess(response: DTBAdResponse)
    fun onFailure(error: AdError)
}

class DTBAdRequest {
    private var sizes: List<DTBAdSize> = emptyList()

    fun setSizes(vararg sizes: DTBAdSize) {
        this.sizes = sizes.toList()
    }

    fun loadAd(callback: DTBAdCallback) {
        val slot = sizes.firstOrNull()?.slotUUID
        Handler(Looper.getMainLooper()).post {
            if (slot == null) callback.onFailure(AdError("No slot")) else callback.onSuccess(DTBAdResponse(slot))
        }
    }
}
