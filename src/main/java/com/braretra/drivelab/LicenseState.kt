/*
 * Immutable snapshot of license status that the UI reads through derived properties. The full app
 * needs two things at once: a condition of ACTIVE or OFFLINE_GRACE, and a certificate whose
 * edition is full in any letter case. Every other combination falls back to the free edition, or
 * to demo when demoPreview is set.
 */
package com.braretra.drivelab

data class LicenseState(
    val condition: LicenseCondition = LicenseCondition.CHECKING,
    val certificate: LicenseCertificate? = null,
    val configured: Boolean = false,
    val demoPreview: Boolean = false,
    val busy: Boolean = false,
    val message: String = "Checking license…",
    val lastCheckedAtMs: Long = 0L,
    val lastOnlineVerifiedAtMs: Long = 0L
) {
    val canUseFullApp: Boolean
        get() {
            val active = condition == LicenseCondition.ACTIVE || condition == LicenseCondition.OFFLINE_GRACE
            val certificateEdition = certificate?.edition
            // Only a certificate for the full edition unlocks the full app.
            val editionAllowed = certificateEdition?.equals("full", ignoreCase = true) ?: false
            // An active condition with no certificate, or with a certificate for another edition,
            // still gives false.
            return active && editionAllowed
        }

    val isFreeEdition: Boolean get() = !canUseFullApp && !demoPreview
    val appEditionLabel: String get() = when {
        canUseFullApp -> "FULL"
        demoPreview -> "DEMO"
        else -> "FREE"
    }

    val statusLabel: String get() = when (condition) {
        // A check that has no certificate yet is shown as the free edition rather than as
        // checking.
        LicenseCondition.CHECKING -> if (certificate == null) "FREE EDITION" else "CHECKING"
        LicenseCondition.NOT_CONFIGURED -> "FREE EDITION"
        LicenseCondition.UNLICENSED -> "FREE EDITION"
        LicenseCondition.ACTIVE -> if (canUseFullApp) "FULL LICENSE" else "FREE EDITION"
        LicenseCondition.OFFLINE_GRACE -> if (canUseFullApp) "FULL OFFLINE" else "FREE EDITION"
        LicenseCondition.EXPIRED -> "FREE • LICENSE EXPIRED"
        LicenseCondition.REVOKED -> "FREE • LICENSE REVOKED"
        LicenseCondition.ERROR -> "FREE EDITION"
    }
}
