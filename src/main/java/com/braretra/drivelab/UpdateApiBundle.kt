/*
 * Carries the server's payload, its signature and the algorithm name as strings.
 */
package com.braretra.drivelab

data class UpdateApiBundle(
    val payload: String,
    val signature: String,
    val algorithm: String
)
