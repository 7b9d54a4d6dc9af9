/*
 * Exception that carries an error code, a message and an HTTP status, which defaults to 0.
 */
package com.braretra.drivelab

class RaceLinkApiException(
    val code: String,
    override val message: String,
    val httpStatus: Int = 0,
) : Exception(message)
