// Stand-in: the driving game (BeamNG.drive), sending OutGauge (UDP 4444) and MotionSim ("BNG1" + 21 little-endian floats, UDP 4445) packets to 127.0.0.1 from its own drive round a closed circuit.
package com.braretra.drivelab.stubs

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The car waits [idleSeconds] on the start line, then laps an oval: two [straightMeters] straights
 * joined by half circles of [radiusMeters], anticlockwise, starting at (0, 0) heading +x. It
 * speeds up on the straights, brakes for the corners and shifts through six gears. Each tick
 * sends one OutGauge and one MotionSim packet describing the same moment.
 */
class GameStandIn(
    private val outGaugePort: Int = 4444,
    private val motionPort: Int = 4445,
    private val host: String = "127.0.0.1",
    private val rateHz: Int = 50,
    private val idleSeconds: Double = 2.0,
) {
    /** What one tick sent; tests compare the app's frames with it. */
    data class Snapshot(
        val speedMps: Double,
        val rpm: Double,
        val gearRaw: Int,
        val throttle: Double,
        val brake: Double,
        val posX: Double,
        val posY: Double,
        val headingRad: Double,
        val lapDistanceMeters: Double,
    )

    val straightMeters = 150.0
    val radiusMeters = 50.0
    val lapMeters = 2 * straightMeters + 2 * PI * radiusMeters

    @Volatile
    var lastSent: Snapshot? = null
        private set

    @Volatile
    private var running = false
    private var thread: Thread? = null

    private var elapsed = 0.0
    private var distance = 0.0
    private var speed = 0.0
    private var gear = 0
    private var nextGear = 0
    private var shiftUntil = 0.0

    @Synchronized
    fun start() {
        if (running) return
        running = true
        thread = Thread({ loop() }, "game-stand-in").apply {
            isDaemon = true
            start()
        }
    }

    @Synchronized
    fun stop() {
        running = false
        thread?.let {
            it.interrupt()
            it.join(2_000)
        }
        thread = null
    }

    private fun loop() {
        val periodNs = 1_000_000_000L / rateHz
        DatagramSocket().use { socket ->
            val outTarget = InetSocketAddress(host, outGaugePort)
            val motionTarget = InetSocketAddress(host, motionPort)
            var last = System.nanoTime()
            var next = last
            while (running) {
                val now = System.nanoTime()
                step(((now - last) / 1e9).coerceIn(0.0, 0.1))
                last = now
                val snapshot = snapshot()
                val outGauge = outGaugePacket(snapshot)
                val motion = motionPacket(snapshot)
                try {
                    socket.send(DatagramPacket(outGauge, outGauge.size, outTarget))
                    socket.send(DatagramPacket(motion, motion.size, motionTarget))
                    lastSent = snapshot
                } catch (_: Exception) {
                    // Nobody listening or the network is down: the game keeps driving regardless.
                }
                next += periodNs
                val sleepNs = next - System.nanoTime()
                if (sleepNs > 0) {
                    try {
                        Thread.sleep(sleepNs / 1_000_000, (sleepNs % 1_000_000).toInt())
                    } catch (_: InterruptedException) {
                        return
                    }
                } else {
                    next = System.nanoTime()
                }
            }
        }
    }

    // ---- the drive ----

    private var acceleration = 0.0

    private fun step(dt: Double) {
        elapsed += dt
        if (elapsed < idleSeconds) {
            acceleration = 0.0
            return
        }
        // 2.5 m/s² in the corners: gentle enough (about 0.25 g, 0.22 rad/s) for the app to
        // calibrate its heading there too.
        val cornerSpeed = sqrt(2.5 * radiusMeters)
        val lap = distance % lapMeters
        val toCorner = distanceToNextCorner(lap)
        acceleration = when {
            toCorner == 0.0 -> ((cornerSpeed - speed) * 2.0).coerceIn(-6.0, 2.0)
            speed * speed > cornerSpeed * cornerSpeed + 2 * 6.0 * toCorner -> -6.0
            else -> ((28.0 - speed) * 1.5).coerceIn(-6.0, 3.5)
        }
        // While the clutch is in no drive reaches the wheels; the new gear goes in as it comes out.
        if (elapsed < shiftUntil && acceleration > 0) acceleration = 0.0
        if (elapsed >= shiftUntil) gear = nextGear
        speed = (speed + acceleration * dt).coerceAtLeast(0.0)
        distance += speed * dt
        val wanted = when {
            gear == 0 -> if (acceleration > 0.0) 1 else 0
            speed < 0.3 -> gear
            rpmFor(gear) > 5_600.0 && gear < 6 -> gear + 1
            rpmFor(gear) < 1_800.0 && gear > 1 -> gear - 1
            else -> gear
        }
        if (wanted != gear && nextGear == gear) {
            nextGear = wanted
            // Pulling away from neutral needs no clutch moment; a shift holds it for 0.2 s.
            if (gear == 0) gear = wanted else shiftUntil = elapsed + 0.2
        }
    }

    /** 0 inside a corner, else the metres left on this straight. */
    private fun distanceToNextCorner(lap: Double): Double {
        val cornerLength = PI * radiusMeters
        return when {
            lap < straightMeters -> straightMeters - lap
            lap < straightMeters + cornerLength -> 0.0
            lap < 2 * straightMeters + cornerLength -> 2 * straightMeters + cornerLength - lap
            else -> 0.0
        }
    }

    private val ratios = doubleArrayOf(0.0, 3.5, 2.4, 1.8, 1.4, 1.1, 0.9)

    private fun rpmFor(gear: Int): Double =
        speed / 0.33 * ratios[gear] * 3.7 * 60.0 / (2 * PI)

    private fun rpm(): Double = if (gear == 0) 850.0 else rpmFor(gear).coerceIn(900.0, 7_000.0)

    /** Position and heading on the oval for a lap distance. */
    private fun place(lap: Double): Triple<Double, Double, Double> {
        val cornerLength = PI * radiusMeters
        return when {
            lap < straightMeters -> Triple(lap, 0.0, 0.0)
            lap < straightMeters + cornerLength -> {
                val angle = (lap - straightMeters) / radiusMeters
                Triple(straightMeters + radiusMeters * sin(angle), radiusMeters - radiusMeters * cos(angle), angle)
            }
            lap < 2 * straightMeters + cornerLength -> {
                val along = lap - straightMeters - cornerLength
                Triple(straightMeters - along, 2 * radiusMeters, PI)
            }
            else -> {
                val angle = (lap - 2 * straightMeters - cornerLength) / radiusMeters
                Triple(-radiusMeters * sin(angle), radiusMeters + radiusMeters * cos(angle), PI + angle)
            }
        }
    }

    private fun snapshot(): Snapshot {
        val lap = distance % lapMeters
        val (x, y, heading) = place(lap)
        val throttle = when {
            elapsed < idleSeconds || elapsed < shiftUntil -> 0.0
            acceleration > 0.0 -> (0.35 + acceleration / 3.5 * 0.65).coerceAtMost(1.0)
            acceleration < -0.5 -> 0.0
            else -> 0.25
        }
        val brake = if (acceleration < -0.5) (-acceleration / 8.0).coerceAtMost(1.0) else 0.0
        return Snapshot(speed, rpm(), gear + 1, throttle, brake, x, y, heading, lap)
    }

    // ---- the wire ----

    private fun outGaugePacket(s: Snapshot): ByteArray {
        val buffer = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt((elapsed * 1000).toInt())
        buffer.put("beam".toByteArray(Charsets.US_ASCII))
        buffer.putShort((16_384 or 32_768).toShort())
        // The game sends 0 here for reverse. This car never reverses, so only neutral (1) and
        // first to sixth (2 to 7) appear.
        buffer.put(s.gearRaw.toByte())
        buffer.put(0)
        buffer.putFloat(s.speedMps.toFloat())
        buffer.putFloat(s.rpm.toFloat())
        buffer.putFloat(0f)
        buffer.putFloat((70.0 + elapsed * 0.5).coerceAtMost(92.0).toFloat())
        buffer.putFloat((0.75 - elapsed / 7_200.0).coerceAtLeast(0.0).toFloat())
        // Oil pressure, the dash-light mask and the empty display strings below are fixed, and
        // turbo pressure above is always 0, where the game reports them from the car.
        buffer.putFloat(3.5f)
        buffer.putFloat((80.0 + elapsed * 0.4).coerceAtMost(104.0).toFloat())
        buffer.putInt(1_815)
        var show = 0
        if (s.rpm > 5_200.0) show = show or 1
        if (s.speedMps < 0.3) show = show or 4
        if (s.brake > 0.6) show = show or 1_024
        buffer.putInt(show)
        buffer.putFloat(s.throttle.toFloat())
        buffer.putFloat(s.brake.toFloat())
        buffer.putFloat(if (elapsed < shiftUntil) 0.8f else 0f)
        buffer.put(ByteArray(32))
        buffer.putInt(0)
        return buffer.array()
    }

    private fun motionPacket(s: Snapshot): ByteArray {
        val cornering = distanceToNextCorner(s.lapDistanceMeters) == 0.0 && s.speedMps > 0.0
        val yawRate = if (cornering) s.speedMps / radiusMeters else 0.0
        val lateral = s.speedMps * yawRate
        val forwardX = cos(s.headingRad)
        val forwardY = sin(s.headingRad)
        // Body roll leans out of the corner a little.
        val roll = -lateral * 0.004
        // Height stays 0.5, and vertical velocity, vertical acceleration, pitch and roll rates and
        // all three angular accelerations stay 0 because the oval is flat; the game reports these
        // from its physics.
        val values = floatArrayOf(
            s.posX.toFloat(), s.posY.toFloat(), 0.5f,
            (s.speedMps * forwardX).toFloat(), (s.speedMps * forwardY).toFloat(), 0f,
            (acceleration * forwardX - lateral * forwardY).toFloat(),
            (acceleration * forwardY + lateral * forwardX).toFloat(), 0f,
            sin(roll).toFloat(), 0f, cos(roll).toFloat(),
            roll.toFloat(), (-acceleration * 0.002).toFloat(), s.headingRad.toFloat(),
            0f, 0f, yawRate.toFloat(),
            0f, 0f, 0f,
        )
        val buffer = ByteBuffer.allocate(88).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("BNG1".toByteArray(Charsets.US_ASCII))
        values.forEach { buffer.putFloat(it) }
        return buffer.array()
    }

    companion object {
        /** Arguments: [outGaugePort] [motionPort] [host]; runs until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val game = GameStandIn(
                outGaugePort = args.getOrNull(0)?.toIntOrNull() ?: 4444,
                motionPort = args.getOrNull(1)?.toIntOrNull() ?: 4445,
                host = args.getOrNull(2) ?: "127.0.0.1",
            )
            game.start()
            println("Game stand-in sending OutGauge and MotionSim packets; lap ${"%.0f".format(game.lapMeters)} m")
            while (true) Thread.sleep(60_000)
        }
    }
}
