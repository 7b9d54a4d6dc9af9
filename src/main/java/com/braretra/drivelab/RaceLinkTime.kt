package com.braretra.drivelab

/**
 * Kotlin name for the race time format kept in RaceLinkRaceEngineKt: m:ss.mmm, or an em dash for
 * null or negative seconds.
 */
fun formatRaceLinkTime(seconds: Double?): String = RaceLinkRaceEngineKt.formatRaceLinkTime(seconds)
