/*
 * Decodes one binary motion packet into MotionData, or returns null. The packet needs at least 88
 * bytes: a four-byte ASCII tag, then 21 little-endian 32-bit floats in a fixed order. Each float
 * is passed through safeFinite.
 */
package com.braretra.drivelab

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets

object MotionSimParser {
    const val PACKET_SIZE: Int = 88

    fun parse(bytes: ByteArray, length: Int, sourceAddress: String, timestampMillis: Long): MotionData? {
        if (length < PACKET_SIZE) return null
        // The buffer's limit is length, so bytes past it are ignored.
        val buffer = ByteBuffer.wrap(bytes, 0, length).order(ByteOrder.LITTLE_ENDIAN)
        val magicBytes = byteArrayOf(buffer.get(), buffer.get(), buffer.get(), buffer.get())
        if (String(magicBytes, StandardCharsets.US_ASCII) != "BNG1") return null

        // Each call advances the buffer by four bytes, and named arguments are evaluated in
        // written order, so reordering them changes which float fills which field.
        fun f(): Double = safeFinite(buffer.float.toDouble())
        // Any exception while reading or building the object becomes a null result.
        return runCatching {
            MotionData(
                posX = f(),
                posY = f(),
                posZ = f(),
                velX = f(),
                velY = f(),
                velZ = f(),
                accX = f(),
                accY = f(),
                accZ = f(),
                upX = f(),
                upY = f(),
                upZ = f(),
                rollRad = f(),
                pitchRad = f(),
                yawRad = f(),
                rollVel = f(),
                pitchVel = f(),
                yawVel = f(),
                rollAcc = f(),
                pitchAcc = f(),
                yawAcc = f(),
                receivedAtMs = timestampMillis,
                sourceAddress = sourceAddress
            )
        }.getOrNull()
    }
}
