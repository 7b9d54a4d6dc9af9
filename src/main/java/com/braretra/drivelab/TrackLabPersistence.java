/*
 * Storage contract for track courses: load the saved list, or save a replacement list.
 */
package com.braretra.drivelab;

import java.util.List;

public interface TrackLabPersistence {
    public List<TrackCourse> loadCourses();

    public void saveCourses(List<TrackCourse> courses);
}
