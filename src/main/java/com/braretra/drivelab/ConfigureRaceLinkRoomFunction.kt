package com.braretra.drivelab

internal class ConfigureRaceLinkRoomFunction(
    private val viewModel: DriveLabViewModel,
) : (TrackCourse, RaceLinkRaceMode, Int, Int, Int) -> Unit {
    override fun invoke(
        course: TrackCourse,
        raceMode: RaceLinkRaceMode,
        rounds: Int,
        laps: Int,
        maxSpeedMph: Int,
    ) {
        // Three Int arguments share a type, so swapping rounds, laps or speed still compiles.
        viewModel.configureRaceLinkRoom(course, raceMode, rounds, laps, maxSpeedMph)
    }
}
