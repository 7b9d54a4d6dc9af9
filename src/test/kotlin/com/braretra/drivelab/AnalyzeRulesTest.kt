/*
 * Checks the pure rules behind the Analyze screens on hand-built sessions. compareDriveMetrics
 * turns two drives' metrics into labelled deltas with a better-or-worse flag. sessionRecords picks
 * the best drive for each figure. traceReadouts formats one trace sample for a chart mode. One
 * helper builds every SessionSummary, so only the figures under test vary.
 */
package com.braretra.drivelab

import org.junit.Assert.assertEquals
import org.junit.Test

/** What the Analyze screens compute: session comparison, records, and chart readouts. */
class AnalyzeRulesTest {
    /**
     * Fixes every figure except the ones a test passes. Each drive lasts 100 s, so distance alone
     * sets its average speed, and crashCount is always 1, which leaves the Crashes row unchanged.
     */
    private fun session(id: String, startedAtMs: Long, maxSpeedMph: Double = 80.0, zeroTo60: Double? = 6.0, driftScore: Int = 0, distanceMeters: Double = 1_000.0) = SessionSummary(
        id = id, startedAtMs = startedAtMs, endedAtMs = startedAtMs + 100_000, durationSeconds = 100.0,
        maxSpeedMph = maxSpeedMph, peakG = 1.0, distanceMeters = distanceMeters, zeroTo60 = zeroTo60, quarterMile = null,
        quarterTrapMph = null, maxDriftAngleDeg = 0.0, driftScore = driftScore, abuseScore = 20, crashCount = 1,
        sourceAddress = "", isDemo = false
    )

    @Test
    fun comparisonMarksBetterAndWorseByTheFiguresSideAndSkipsMissingOnes() {
        val now = session("a", 2, maxSpeedMph = 90.0, zeroTo60 = 6.5, distanceMeters = 2_000.0).driveMetrics()
        val before = session("b", 1, maxSpeedMph = 80.0, zeroTo60 = 6.0).driveMetrics()
        val rows = compareDriveMetrics(now, before, UnitSystem.MPH).associateBy { it.label }
        // Higher is better for speed, lower for times; a time missing from either drive is not compared.
        assertEquals("+10.0 MPH" to true, rows.getValue("Top speed").let { it.delta to it.improved })
        // 6.5 s against 6.0 s is 0.50 s slower, so the row is marked worse even though its delta
        // is positive.
        assertEquals("+0.50 s" to false, rows.getValue("0–60").let { it.delta to it.improved })
        assertEquals("—" to null, rows.getValue("¼ mile").let { it.delta to it.improved })
        // Twice the distance in the same time doubles the average speed (1 km in 100 s = 22.4 mph).
        assertEquals("+22.4 MPH", rows.getValue("Average speed").delta)
        // Unchanged figures and figures with no better side are neutral.
        assertEquals("=" to null, rows.getValue("Crashes").let { it.delta to it.improved })
        assertEquals(null, rows.getValue("Duration").improved)
    }

    @Test
    fun recordsTakeTheBestOfEachFigureTheEarlierDriveOnATieAndSkipEmptyOnes() {
        val records = sessionRecords(listOf(
            session("new", 3, maxSpeedMph = 120.0, zeroTo60 = null),
            session("mid", 2, maxSpeedMph = 120.0, zeroTo60 = 5.2),
            session("old", 1, maxSpeedMph = 100.0, zeroTo60 = 4.9),
        )).associateBy { it.label }
        // Both 120 mph drives tie, and the one started earlier (start 2 before 3) keeps the
        // record. The 0–60 record goes to the 4.9 s drive, and the null time is passed over.
        assertEquals("mid", records.getValue("Top speed").session.id)
        assertEquals("4.90 s" to "old", records.getValue("0–60").let { it.value to it.session.id })
        // No quarter-mile time and no drift score above zero: no record.
        assertEquals(false, "¼ mile" in records || "Drift score" in records)
        assertEquals(emptyList<DriveRecordEntry>(), sessionRecords(emptyList()))
    }

    @Test
    fun graphReadoutsFollowTheChartModeAndTheTemperatureUnit() {
        // The arguments are positional. PEDALS rounds 0.754 to 75% throttle, shows 0.0 as 0% brake
        // and 0.2 as 20% clutch. THERMAL in Fahrenheit turns 100 and 110 °C into 212.0 and 230.0
        // °F.
        val sample = LiveTraceSample(0L, 50.0, 3000.0, 0.754, 0.0, 0.2, 100.0, 110.0, 0.0, 12.0, 1.0, 2.0, 3.0)
        assertEquals(listOf("Throttle" to "75%", "Brake" to "0%", "Clutch" to "20%"), traceReadouts(sample, TraceChartMode.PEDALS, TemperatureUnit.CELSIUS))
        assertEquals(listOf("Engine" to "212.0 °F", "Oil" to "230.0 °F"), traceReadouts(sample, TraceChartMode.THERMAL, TemperatureUnit.FAHRENHEIT))
    }
}
