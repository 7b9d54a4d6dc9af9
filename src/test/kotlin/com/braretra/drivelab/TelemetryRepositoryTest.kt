/*
 * Runs TelemetryRepository against real UDP sockets on ports 4444 and 4445 and watches its
 * connection and frame flows, which are filled on background threads. Assertions therefore poll
 * with waitFor, or sleep, before reading. The tests cover a live game feed, the demo feed with its
 * switch back to live input, and rejected packets. Every test binds the same fixed ports, so close
 * in @After must run before the next test starts.
 */
package com.braretra.drivelab

import com.braretra.drivelab.stubs.GameStandIn
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric because the coroutine threads touch android.os.Build, which a plain JVM
// run would leave broken for the Robolectric tests after it.
@RunWith(RobolectricTestRunner::class)
class TelemetryRepositoryTest {
    private val repository = TelemetryRepository()

    @After
    fun close() = repository.close()

    /**
     * Polls read every 20 ms and returns its first non-null result. If none appears within
     * timeoutMs (5 s by default), it fails with AssertionError.
     */
    private fun <T : Any> waitFor(timeoutMs: Long = 5_000, read: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in $timeoutMs ms")
    }

    @Test
    fun liveGameStreamsShowAsConnectedAndFramesCarryTheGamesDrive() {
        val game = GameStandIn(idleSeconds = 0.3)
        repository.start(outGaugePort = 4444, motionPort = 4445, demoMode = false)
        game.start()
        try {
            // Both streams must report at least 30 packets a second before the status text is
            // checked.
            val live = waitFor {
                repository.connection.value.takeIf { it.outGaugeActive && it.motionActive && it.outGaugePacketsPerSecond >= 30 && it.motionPacketsPerSecond >= 30 }
            }
            assertEquals("FULL TELEMETRY", live.statusText)
            assertEquals("127.0.0.1", live.sourceAddress)
            waitFor { repository.frame.value.takeIf { it.speedMps > 8.0 } }
        } finally {
            game.stop()
        }
        // The pause after stopping the game lets the last packets it sent reach the frame, so the
        // frame matches lastSent.
        Thread.sleep(300)
        val sent = game.lastSent!!
        val frame = repository.frame.value
        assertFalse(frame.isDemo)
        assertEquals(sent.speedMps, frame.outGauge!!.speedMps, 1e-3)
        assertEquals(sent.rpm, frame.outGauge!!.rpm, 1e-2)
        // The frame's gear text is the raw gear less one.
        assertEquals((sent.gearRaw - 1).toString(), frame.outGauge!!.gearText)
        assertEquals(sent.posX, frame.motion!!.posX, 1e-3)
        assertEquals(sent.posY, frame.motion!!.posY, 1e-3)
        assertEquals(sent.speedMps, frame.motion!!.horizontalSpeedMps, 1e-3)
    }

    @Test
    fun demoModeSendsMarkedDemoFramesAtThirtyPerSecond() {
        repository.start(outGaugePort = 4444, motionPort = 4445, demoMode = true)
        // Waits for the first demo frame, then measures how far the sequence moves in one second.
        val startSequence = waitFor { repository.frame.value.sequence.takeIf { it > 0L } }
        Thread.sleep(1_000)
        val frame = repository.frame.value
        assertTrue(frame.isDemo)
        assertEquals("DEMO", frame.outGauge!!.sourceAddress)
        assertEquals("beam", frame.outGauge!!.car)
        // At 30 frames a second the sequence should move about 30; the 15 to 40 band allows for
        // timing jitter.
        assertTrue(frame.sequence - startSequence in 15L..40L)
        val connection = repository.connection.value
        assertEquals("DEMO LIVE", connection.statusText)
        assertEquals(30, connection.outGaugePacketsPerSecond)
        // The summary is marked demo, which is what keeps it from being saved.
        var summary: SessionSummary? = null
        // Calling startSession, update and stopSession in that order produces the summary that
        // onSessionCompleted receives.
        TelemetryAnalyzer(onCrashCompleted = {}, onSessionCompleted = { summary = it }).apply {
            startSession()
            update(frame)
            stopSession()
        }
        assertTrue(summary!!.isDemo)
        // Leaving demo mode, the game's frames are live ones with no demo data left in them.
        repository.restart(outPort = 4444, motionPort = 4445, demo = false)
        DatagramSocket().use { socket ->
            val packet = TelemetryPackets.outGauge()
            // The packet is sent again on each poll, because the restarted listener may not be
            // bound yet. Polling stops once a frame from the loopback sender arrives.
            waitFor {
                socket.send(DatagramPacket(packet, packet.size, InetSocketAddress("127.0.0.1", 4444)))
                repository.frame.value.outGauge?.takeIf { it.sourceAddress == "127.0.0.1" }
            }
        }
        assertFalse(repository.frame.value.isDemo)
        // Only OutGauge data was sent after leaving demo mode, so no motion data remains from the
        // demo frames.
        assertNull(repository.frame.value.motion)
    }

    @Test
    fun shortPacketsAndMotionWithoutMagicAreDroppedAndCounted() {
        repository.start(outGaugePort = 4444, motionPort = 4445, demoMode = false)
        DatagramSocket().use { socket ->
            fun send(bytes: ByteArray, port: Int) = socket.send(DatagramPacket(bytes, bytes.size, InetSocketAddress("127.0.0.1", port)))
            // Retried until the listener is bound.
            waitFor {
                send(TelemetryPackets.motion(), 4445)
                repository.frame.value.motion
            }
            // This OutGauge packet is 91 bytes, one short of the 92-byte layout.
            send(TelemetryPackets.outGauge().copyOf(91), 4444)
            send(TelemetryPackets.motion(magic = "XXXX"), 4445)
            send(TelemetryPackets.motion().copyOf(40), 4445)
            // The bad magic and the 40-byte packet are the two rejected motion packets.
            waitFor { repository.connection.value.takeIf { it.rejectedMotionPackets == 2L } }
            // A further pause lets the short OutGauge packet be handled too before the asserts
            // run.
            Thread.sleep(200)
        }
        val connection = repository.connection.value
        // The size of the last motion packet is recorded even though that packet was rejected.
        assertEquals(40, connection.lastMotionPacketSize)
        assertNull(repository.frame.value.outGauge)
        assertEquals(0, connection.outGaugePacketsPerSecond)
        // posX 1.0 is the first default float of the one good motion packet.
        assertEquals(1.0, repository.frame.value.motion!!.posX, 0.0)
        assertEquals("", connection.error)
    }
}
