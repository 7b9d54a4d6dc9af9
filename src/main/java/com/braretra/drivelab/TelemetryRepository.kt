/*
 * Collects driving telemetry either from two UDP streams (OutGauge and MotionSim) or from a demo
 * generator, and publishes the latest combined frame and a connection status as StateFlows. In
 * live mode, two receiver coroutines each replace only their own part of the shared frame and
 * increase a common sequence under a lock. A watchdog recomputes activity, packet rates and source
 * into the connection status every 300 ms. Motion packets also pass through an estimator, and its
 * output is stored next to the raw motion data. Every start, restart and close goes through
 * stopCurrent, which cancels the jobs and closes the sockets so that blocked receives end.
 */
package com.braretra.drivelab

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import kotlin.math.max
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class TelemetryRepository {
    /**
     * The SupervisorJob keeps a failing receiver from cancelling its sibling coroutines, and the
     * IO dispatcher carries the blocking socket receives.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _frame = MutableStateFlow(TelemetryFrame())
    private val _connection = MutableStateFlow(ConnectionState())
    val frame: StateFlow<TelemetryFrame> = _frame.asStateFlow()
    val connection: StateFlow<ConnectionState> = _connection.asStateFlow()

    /**
     * Kept as fields so that stopCurrent can close the sockets from outside the coroutines that
     * block on them.
     */
    private var outGaugeSocket: DatagramSocket? = null
    private var motionSocket: DatagramSocket? = null
    private var outGaugeJob: Job? = null
    private var motionJob: Job? = null
    private var watchdogJob: Job? = null
    private var demoJob: Job? = null

    private val outRate = PacketRateCounter()
    private val motionRate = PacketRateCounter()
    private val motionEstimator = MotionDerivedEstimator()
    private var outPort = 4444
    private var motionPort = 4445
    /**
     * Increases on every published frame, from demo and from both receivers, and is never reset,
     * so it keeps rising across restarts.
     */
    private var sequence = 0L
    /**
     * Written by the motion receiver and copied into the connection status by the watchdog; both
     * counters are reset at each live start.
     */
    private var rejectedMotionPackets = 0L
    private var lastMotionPacketSize = 0

    fun start(outGaugePort: Int, motionPort: Int, demoMode: Boolean) {
        // Ports are clamped to 1024..65535, so 80 becomes 1024 and 70000 becomes 65535.
        this.outPort = outGaugePort.coerceIn(1024, 65535)
        this.motionPort = motionPort.coerceIn(1024, 65535)
        // Both branches call stopCurrent first, so calling start again replaces any jobs that are
        // running.
        if (demoMode) startDemo() else startLive()
    }

    fun restart(outPort: Int, motionPort: Int, demo: Boolean) {
        stopCurrent()
        start(outPort, motionPort, demo)
    }

    private fun startDemo() {
        stopCurrent()
        motionEstimator.reset()
        // The demo status is set once with fixed rates of 30 and the source "DEMO"; the loop below
        // only refreshes the timestamp and clears the error.
        _connection.value = ConnectionState(listening = true, outGaugeActive = true, motionActive = true, outGaugePacketsPerSecond = 30, motionPacketsPerSecond = 30, sourceAddress = "DEMO", lastPacketAtMs = System.currentTimeMillis(), demoMode = true)
        demoJob = scope.launch {
            val demo = DemoTelemetryEngine()
            while (isActive) {
                val frame = demo.nextFrame()
                sequence += 1
                _frame.value = frame.copy(sequence = sequence)
                _connection.update { connection -> connection.copy(outGaugeActive = true, motionActive = true, lastPacketAtMs = System.currentTimeMillis(), demoMode = true, error = "") }
                // Integer division gives 33 ms, about 30 frames per second.
                delay(1000L / 30L)
            }
        }
    }

    private fun startLive() {
        stopCurrent()
        motionEstimator.reset()
        // The receivers only replace their part of the frame, so a demo frame left here would
        // keep live frames marked demo and carry the demo's data.
        _frame.value = TelemetryFrame(sequence = sequence)
        rejectedMotionPackets = 0L
        lastMotionPacketSize = 0
        _connection.value = ConnectionState(listening = true)
        outGaugeJob = scope.launch { receiveOutGauge() }
        motionJob = scope.launch { receiveMotion() }
        watchdogJob = scope.launch {
            while (isActive) {
                val now = System.currentTimeMillis()
                val currentFrame = _frame.value
                // A stream that has not arrived yet gets the age Long.MAX_VALUE, so it is never
                // counted as active.
                val outAge = currentFrame.outGauge?.let { now - it.receivedAtMs } ?: Long.MAX_VALUE
                val motionAge = currentFrame.motion?.let { now - it.receivedAtMs } ?: Long.MAX_VALUE
                // The newest receive time of either stream, or 0 when neither has arrived.
                val last = max(currentFrame.outGauge?.receivedAtMs ?: 0L, currentFrame.motion?.receivedAtMs ?: 0L)
                // The OutGauge address is preferred unless it is blank, then the motion address,
                // else an empty string.
                val source = currentFrame.outGauge?.sourceAddress?.takeIf { it.isNotBlank() } ?: currentFrame.motion?.sourceAddress ?: ""
                // A stream counts as alive while its last packet is younger than 1.8 s.
                _connection.update { connection ->
                    connection.copy(
                        listening = true,
                        outGaugeActive = outAge < 1800L,
                        motionActive = motionAge < 1800L,
                        outGaugePacketsPerSecond = outRate.rate(now),
                        motionPacketsPerSecond = motionRate.rate(now),
                        sourceAddress = source,
                        lastPacketAtMs = last,
                        demoMode = false,
                        rejectedMotionPackets = rejectedMotionPackets,
                        lastMotionPacketSize = lastMotionPacketSize
                    )
                }
                delay(300L)
            }
        }
    }

    private suspend fun receiveOutGauge() {
        // If binding fails, createSocket has already reported the error, and this receiver stays
        // stopped until the next start.
        val socket = createSocket(outPort, "OutGauge") ?: return
        outGaugeSocket = socket
        // Datagrams longer than 256 bytes are cut to the buffer, and the parser is given only
        // packet.length bytes.
        val buffer = ByteArray(256)
        // Cancelling the job does not interrupt a blocking receive; closing the socket in
        // stopCurrent does, and the closed check ends the loop. A job cancelled before it stored
        // its socket ends at the next receive timeout and closes the socket itself.
        while (currentCoroutineContext().isActive && !socket.isClosed) {
            try {
                val packet = DatagramPacket(buffer, buffer.size)
                socket.receive(packet)
                val now = System.currentTimeMillis()
                // Packets the parser rejects are dropped here without being counted, unlike
                // rejected motion packets.
                OutGaugeParser.parse(packet.data, packet.length, packet.address.hostAddress ?: "", now)?.let { out ->
                    outRate.add(now)
                    // Only the OutGauge part of the frame is replaced, so the latest motion data
                    // is kept. The lock keeps the sequence shared with the MotionSim receiver.
                    synchronized(this) {
                        sequence += 1
                        _frame.update { current -> current.copy(outGauge = out, sequence = sequence) }
                    }
                    _connection.update { it.copy(error = "") }
                }
            } catch (_: SocketTimeoutException) {
            } catch (error: Exception) {
                // A socket closed by stopCurrent also throws here, and the closed check keeps that
                // from showing as an error. The 350 ms pause stops a repeating failure from
                // spinning the loop.
                if (!socket.isClosed) setError("OutGauge listener: ${error.message ?: error::class.java.simpleName}")
                delay(350)
            }
        }
        socket.close()
    }

    private suspend fun receiveMotion() {
        val socket = createSocket(motionPort, "MotionSim") ?: return
        motionSocket = socket
        val buffer = ByteArray(256)
        while (currentCoroutineContext().isActive && !socket.isClosed) {
            try {
                val packet = DatagramPacket(buffer, buffer.size)
                socket.receive(packet)
                val now = System.currentTimeMillis()
                // Recorded before parsing, so the size of a rejected packet is shown too.
                lastMotionPacketSize = packet.length
                val parsedMotion = MotionSimParser.parse(packet.data, packet.length, packet.address.hostAddress ?: "", now)
                if (parsedMotion == null) {
                    rejectedMotionPackets += 1
                    continue
                }
                // The estimator keeps state between packets, which is why each start resets it.
                val derivedMotion = motionEstimator.update(parsedMotion)
                motionRate.add(now)
                synchronized(this) {
                    sequence += 1
                    _frame.update { current -> current.copy(motion = parsedMotion, motionDerived = derivedMotion, sequence = sequence) }
                }
                _connection.update { it.copy(error = "", lastMotionPacketSize = packet.length) }
            } catch (_: SocketTimeoutException) {
            } catch (error: Exception) {
                if (!socket.isClosed) setError("MotionSim listener: ${error.message ?: error::class.java.simpleName}")
                delay(350)
            }
        }
        socket.close()
    }

    private fun createSocket(port: Int, name: String): DatagramSocket? {
        return try {
            // The socket is created unbound so that its options take effect before bind.
            DatagramSocket(null).apply {
                // Lets the port be bound again right after a restart while the old socket may
                // still hold it.
                reuseAddress = true
                // Receive returns at least once per second with a timeout, which is caught as a
                // no-op, so the loop checks for cancellation regularly.
                soTimeout = 1000
                bind(InetSocketAddress(port))
            }
        } catch (error: Exception) {
            setError("$name could not bind UDP port $port: ${error.message ?: error::class.java.simpleName}")
            null
        }
    }

    private fun setError(message: String) {
        _connection.update { it.copy(error = message) }
    }

    /**
     * Jobs are cancelled first, then the sockets are closed; closing is what wakes a receive that
     * is blocked.
     */
    private fun stopCurrent() {
        outGaugeJob?.cancel()
        motionJob?.cancel()
        watchdogJob?.cancel()
        demoJob?.cancel()
        outGaugeJob = null
        motionJob = null
        watchdogJob = null
        demoJob = null
        outGaugeSocket?.close()
        motionSocket?.close()
        outGaugeSocket = null
        motionSocket = null
    }

    fun close() {
        stopCurrent()
        // After the scope is cancelled, later launches in it do not run, so the repository cannot
        // be started again.
        scope.cancel()
    }
}
