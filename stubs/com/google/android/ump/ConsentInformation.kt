// Stand-in for the consent information of Google's consent SDK (no registry here serves it): whether
// this device needs the player's consent before personal data is used.
package com.google.android.ump

import java.util.Locale

object ConsentInformation {
    /** The regions where consent is required: the EEA, the UK and Switzerland. */
    private val consentRegions = setOf(
        "AT", "BE", "BG", "CH", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU",
        "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK",
    )

    /** By default from the region of the device's locale; a run may set it to play another region. */
    @JvmStatic
    var isConsentRequired: Boolean = Locale.getDefault().country in consentRegions
}
