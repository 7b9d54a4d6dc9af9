/*
 * Holds a license payload, its signature and a refresh token, stored together.
 */
package com.braretra.drivelab

data class StoredLicenseBundle(val payload: String, val signature: String, val refreshToken: String)
