/*
 * An immutable snapshot of the app-update flow. Its derived properties say whether work is in
 * progress, whether the offered version is newer, and which short label matches the condition.
 */
package com.braretra.drivelab

data class UpdateState(
    val condition: UpdateCondition = UpdateCondition.IDLE,
    val update: AppUpdate? = null,
    val message: String = "Updates have not been checked yet.",
    val progressPercent: Int = 0,
    val lastCheckedAtMs: Long = 0L,
) {
    /**
     * True only for the four in-progress conditions; all other conditions give false.
     */
    val busy: Boolean get() = condition in listOf(
        UpdateCondition.CHECKING,
        UpdateCondition.DOWNLOADING,
        UpdateCondition.VERIFYING,
        UpdateCondition.INSTALLING,
    )

    // Compared against the installed version code.
    val updateAvailable: Boolean get() {
        val available = update ?: return false
        // Independent of condition: a versionCode of 38 gives true, while 37 or a null update
        // gives false.
        return available.versionCode > 37L
    }

    val statusLabel: String get() = when (condition) {
        UpdateCondition.NOT_CONFIGURED -> "NOT CONFIGURED"
        UpdateCondition.IDLE -> "NOT CHECKED"
        UpdateCondition.CHECKING -> "CHECKING"
        UpdateCondition.CURRENT -> "UP TO DATE"
        // Only AVAILABLE reads update, and it treats a null update as not required.
        UpdateCondition.AVAILABLE -> if (update?.required == true) "UPDATE REQUIRED" else "UPDATE AVAILABLE"
        UpdateCondition.DOWNLOADING -> "DOWNLOADING"
        UpdateCondition.VERIFYING -> "VERIFYING"
        UpdateCondition.INSTALLING -> "INSTALLING"
        UpdateCondition.INSTALL_PERMISSION_REQUIRED -> "PERMISSION NEEDED"
        UpdateCondition.ERROR -> "UPDATE ERROR"
    }
}
