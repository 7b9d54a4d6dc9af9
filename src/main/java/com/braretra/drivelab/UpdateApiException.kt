/*
 * Reports an update server error with a code, message and HTTP status, 0 if unset.
 */
package com.braretra.drivelab

class UpdateApiException(
    val code: String,
    override val message: String,
    val httpStatus: Int = 0
) : Exception(message)
