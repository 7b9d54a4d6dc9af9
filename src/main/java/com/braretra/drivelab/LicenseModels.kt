/*
 * Maps an activation failure to user-facing text and treats the server's invalid_license code as a
 * special case.
 */
package com.braretra.drivelab

internal fun activationFailureMessage(error: Throwable, prefix: String, friendlyDetail: String): String = when {
    error is LicenseApiException && error.code == "invalid_license" -> "Invalid serial key."
    else -> "$prefix: $friendlyDetail"
}
