/*
 * License bound to one installation and device-key hash, with issue, refresh and grace times, a
 * device limit and an active-device count.
 */
package com.braretra.drivelab

data class LicenseCertificate(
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
