/*
 * Wraps the two course-button content builders as one ComposableFunction3. It casts the button
 * scope, composer and change flags, then forwards them with the captured course.
 */
package com.braretra.drivelab;

import functions.ComposableFunction3;
import layout.ButtonScope;
import runtime.Composer;

public final class RaceLinkCourseLambda implements ComposableFunction3 {
    public final int mode;
    public final TrackCourse course;

    public RaceLinkCourseLambda(TrackCourse course, int mode) {
        this.mode = mode;
        this.course = course;
    }

    @Override
    public final Object invoke(Object scopeObject, Object composerObject, Object changedObject) {
        ButtonScope scope = (ButtonScope)scopeObject;
        Composer composer = (Composer)composerObject;
        int changed = (Integer)changedObject;
        // Mode 0 draws the button label; any other mode draws the course details.
        switch (this.mode) {
            case 0:
                return RaceLinkUiKt.courseButtonLabel(this.course, scope, composer, changed);
            default:
                return RaceLinkUiKt.courseButtonDetails(this.course, scope, composer, changed);
        }
    }
}
