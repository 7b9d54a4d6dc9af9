/*
 * Shared dashboard and progression helpers: default card orders per page, merging of saved orders,
 * boost and temperature conversion with symbols, clamped percent text, a finite-value fallback,
 * and a quadratic XP curve mapped to levels and rank titles.
 */
package com.braretra.drivelab

fun absolute(value: Double): Double = Math.abs(value)

fun defaultDashboardOrder(page: DashboardPage): List<String> = when (page) {
    DashboardPage.LIVE -> listOf("cluster", "lights", "inputs", "dynamics", "temperatures", "utility", "progress", "graph", "session", "motion")
    DashboardPage.COCKPIT -> listOf("styles", "cluster", "shift", "lights", "inputs", "boost", "progress", "session")
    DashboardPage.DRAG -> listOf("hero", "splits", "performance", "distance", "progress", "notes", "reset")
    DashboardPage.BRAKE -> listOf("setup", "hero", "results", "dynamics", "progress", "notes", "reset")
    DashboardPage.DRIFT -> listOf("setup", "hero", "meter", "level", "score", "technique", "stats", "reset")
    DashboardPage.OFFROAD -> listOf("setup", "tilt", "gforce", "attitude", "motion", "level", "reset")
}

fun AppSettings.dashboardOrder(page: DashboardPage): List<String> =
    normalizedDashboardOrder(page, dashboardLayouts[page])

// Keeps the saved order of known entries, then appends defaults missing from the saved list.
fun normalizedDashboardOrder(page: DashboardPage, saved: List<String>?): List<String> {
    val defaults = defaultDashboardOrder(page)
    // A null or empty saved list returns the page defaults unchanged.
    if (saved.isNullOrEmpty()) return defaults
    val savedValid = saved.filter(defaults::contains)
    val remaining = defaults.filterNot(saved::contains)
    // distinct drops repeated saved ids: saved [b, b, x] with defaults [a, b, c] gives savedValid
    // [b, b] and remaining [a, c], so the result is [b, a, c].
    return (savedValid + remaining).distinct()
}

/**
 * Values outside 0..1 are clamped, and toInt truncates, so 0.999 shows "99%".
 */
fun percentText(value: Double): String = "${(value.coerceIn(0.0, 1.0) * 100.0).toInt()}%"

fun safeFinite(value: Double, fallback: Double = 0.0): Double = if (value.isFinite()) value else fallback

/**
 * The value is taken as bar; PSI multiplies, so 1.0 becomes about 14.5.
 */
fun Double.toBoost(unit: BoostUnit): Double = if (unit == BoostUnit.PSI) this * 14.5037738 else this

fun TemperatureUnit.symbol(): String = if (this == TemperatureUnit.FAHRENHEIT) "°F" else "°C"

fun Double.toDisplayTemperature(unit: TemperatureUnit): Double =
    if (unit == TemperatureUnit.FAHRENHEIT) this * 9.0 / 5.0 + 32.0 else this

fun BoostUnit.symbol(): String = if (this == BoostUnit.PSI) "psi" else "bar"

/**
 * Level 1 and below need 0 XP; level n needs (n-1)² × levelSize, so with levelSize 100, level 3
 * needs 400.
 */
fun xpForLevel(level: Int, levelSize: Long): Long {
    val adjusted = (level - 1).coerceAtLeast(0).toLong()
    return adjusted * adjusted * levelSize
}

fun levelFromXp(totalXp: Long, levelSize: Long): Int {
    var level = 1
    // Climbs while the next threshold is met, capped at 99: 450 XP at size 100 gives level 3,
    // since level 4 needs 900.
    while (totalXp >= xpForLevel(level + 1, levelSize) && level < 99) level += 1
    return level
}

/**
 * Thresholds are checked highest first, so the first match wins.
 */
fun driverRank(level: Int): String = when {
    level >= 50 -> "APEX LEGEND"
    level >= 40 -> "LEGEND"
    level >= 30 -> "MASTER"
    level >= 22 -> "ELITE"
    level >= 15 -> "PRO"
    level >= 9 -> "CLUB"
    level >= 5 -> "STREET"
    else -> "ROOKIE"
}

fun driftRank(level: Int): String = when {
    level >= 35 -> "DRIFT KING"
    level >= 25 -> "ANGLE HUNTER"
    level >= 18 -> "TANDEM ACE"
    level >= 12 -> "CHASER"
    level >= 7 -> "SLIDER"
    level >= 3 -> "INITIATE"
    else -> "NEW BLOOD"
}
