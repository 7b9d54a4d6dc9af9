package com.braretra.drivelab

internal class ConfigureRaceLinkRoomFunction(
    private val viewModel: DriveLabViewModel,
) : (TrackCourse, RaceLinkRaceMode, Int, Int, Int) -> Unit {
    override fun invoke(
        course: TrackCourse,
        raceMode: RaceLinkRaceMode,
        lapTarget: Int,
        durationSeconds: Int,
        maxPlayers: Int,
    ) {
        // Three Int arguments share a type, so swapping the lap target, duration or player count
        // still compiles.
        viewModel.configureRaceLinkRoom(course, raceMode, lapTarget, durationSeconds, maxPlayers)
    }
}
