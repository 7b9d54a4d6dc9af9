/*
 * Forwards a course id string to the view model to select that track course.
 */
package com.braretra.drivelab

internal class SelectTrackCourseFunction(
    private val viewModel: DriveLabViewModel,
) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.selectTrackCourse(id)
    }
}
