/*
 * Holds a license payload with its signature, algorithm and refresh token.
 */
package com.braretra.drivelab

data class LicenseApiBundle(
    val payload: String,
    val signature: String,
    val algorithm: String,
    val refreshToken: String,
)
