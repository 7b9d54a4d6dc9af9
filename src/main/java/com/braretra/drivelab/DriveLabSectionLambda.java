/*
 * Captures the view model and one q0.o2_2 state so invoke(scope, composer, changed) can draw one
 * of eight list items. Every branch passes the same five arguments, casting scope to v.c_2 and
 * changed to Integer. Variant 0 goes to DriveLabUiKt, variants 1–6 to the six RaceLinkUiKt items
 * in order, and any other value, including negatives or numbers above 6, to
 * TrackLabUiKt.trackLabListItem.
 */
package com.braretra.drivelab;

public final class DriveLabSectionLambda implements z4.f_2 {
    // Selects which list item invoke() forwards to.
    public final int variant;
    public final DriveLabViewModel viewModel;
    public final q0.o2_2 state;

    public DriveLabSectionLambda(DriveLabViewModel driveLabViewModel, q0.o2_2 state, int variant) {
        this.variant = variant;
        this.viewModel = driveLabViewModel;
        this.state = state;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (this.variant) {
            case 0:
                return DriveLabUiKt.driveLabListItem(this.viewModel, this.state, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 1:
                return RaceLinkUiKt.firstRaceLinkListItem(this.viewModel, this.state, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 2:
                return RaceLinkUiKt.secondRaceLinkListItem(this.viewModel, this.state, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 3:
                return RaceLinkUiKt.thirdRaceLinkListItem(this.viewModel, this.state, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 4:
                return RaceLinkUiKt.fourthRaceLinkListItem(this.viewModel, this.state, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 5:
                return RaceLinkUiKt.fifthRaceLinkListItem(this.viewModel, this.state, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 6:
                return RaceLinkUiKt.sixthRaceLinkListItem(this.viewModel, this.state, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            default:
                return TrackLabUiKt.trackLabListItem(this.viewModel, this.state, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
        }
    }
}
