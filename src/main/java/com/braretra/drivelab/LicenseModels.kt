package com.braretra.drivelab

import java.io.IOException

internal data class LicenseCertificate(
    val version: Int,
    val product: String,
    val licenseId: String,
    val edition: String,
    val installationId: String,
    val deviceKeySha256: String,
    val issuedAt: Long,
    val refreshAfter: Long,
    val graceUntil: Long,
    val deviceLimit: Int,
    val activeDevices: Int,
    val minAppVersion: String,
)

internal data class LicenseApiBundle(
    val payload: String,
    val signature: String,
    val algorithm: String,
    val refreshToken: String,
)

internal class LicenseApiException(
    val code: String,
    override val message: String,
    val statusCode: Int,
) : IOException(message)

internal fun activationFailureMessage(error: Throwable, prefix: String, friendlyDetail: String): String = when {
    error is LicenseApiException && error.code == "invalid_license" -> "Invalid serial key."
    else -> "$prefix: $friendlyDetail"
}
