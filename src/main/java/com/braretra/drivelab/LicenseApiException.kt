/*
 * Error with a code, a message and an HTTP status that defaults to 0.
 */
package com.braretra.drivelab

class LicenseApiException(
    val code: String,
    override val message: String,
    val httpStatus: Int = 0,
) : Exception(message)
