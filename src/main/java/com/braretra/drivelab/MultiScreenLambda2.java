/*
 * Dispatches one two-argument z4.e_2 call to one of five screen functions by mode, storing a
 * boolean flag, three Objects and an int index. The first two constructors take mode from the
 * caller, and the third always sets mode 2. Because first, second and third are untyped, invoke
 * casts them to the types each mode expects, and a mismatch between mode and stored values throws
 * ClassCastException at invoke time. Every branch passes index and the Integer from changedArg on
 * to the callee.
 */
package com.braretra.drivelab;

public final class MultiScreenLambda2 implements z4.e_2 {
    public final boolean flag;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int index;
    public final int mode;

    public MultiScreenLambda2(Object first, boolean flag, Object second, Object third, int index, int mode) {
        this.mode = mode;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.third = third;
        this.index = index;
    }

    /**
     * The parameters come as third then second and go into the fields of the same names, and modes
     * 3 and 4 hand them to the callee in that same order, third before second.
     */
    public MultiScreenLambda2(Object first, boolean flag, z4.a_2 third, z4.a_2 second, int index, int mode) {
        this.mode = mode;
        this.first = first;
        this.flag = flag;
        this.third = third;
        this.second = second;
        this.index = index;
    }

    public MultiScreenLambda2(String label, String value, boolean flag, z4.c_2 onChange, int index) {
        this.mode = 2;
        this.first = label;
        this.second = value;
        this.flag = flag;
        this.third = onChange;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (mode) {
            case 0: {
                String title = (String) this.first;
                g1.p_2 modifier = (g1.p_2) this.second;
                z4.a_2 action = (z4.a_2) this.third;
                q0.k_2 composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return DriveIntelligenceKt.driveIntelligenceSection(title, this.flag, modifier, action, this.index, composer, intValue);
            }
            // Mode 1 expects first as AppSettings, second as DriveIntelligenceState and third as
            // DriveLabViewModel, types the untyped first constructor accepts.
            case 1: {
                AppSettings appSettings = (AppSettings) this.first;
                DriveIntelligenceState driveIntelligenceState = (DriveIntelligenceState) this.second;
                DriveLabViewModel driveLabViewModel = (DriveLabViewModel) this.third;
                q0.k_2 composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return DriveIntelligenceKt.driveIntelligenceCard(appSettings, this.flag, driveIntelligenceState, driveLabViewModel, this.index, composer, intValue);
            }
            case 2: {
                String label = (String) this.first;
                String value = (String) this.second;
                z4.c_2 onChange = (z4.c_2) this.third;
                q0.k_2 composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return DriveLabUiKt.protocolFieldRow(label, value, this.flag, onChange, this.index, composer, intValue);
            }
            case 3: {
                RaceLinkFriendRequest raceLinkFriendRequest = (RaceLinkFriendRequest) this.first;
                z4.a_2 supplier = (z4.a_2) this.third;
                z4.a_2 otherSupplier = (z4.a_2) this.second;
                q0.k_2 composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return RaceLinkUiKt.friendRequestCard(raceLinkFriendRequest, this.flag, supplier, otherSupplier, this.index, composer, intValue);
            }
            // Mode 4 and every other unmatched mode, negatives included, reach showControls; like
            // mode 3, it passes third before second.
            default: {
                TrackLabState trackLabState = (TrackLabState) this.first;
                z4.a_2 buttonClickHandler = (z4.a_2) this.third;
                z4.a_2 buttonLabel = (z4.a_2) this.second;
                q0.k_2 composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return TrackLabUiKt.showControls(trackLabState, this.flag, buttonClickHandler, buttonLabel, this.index, composer, intValue);
            }
        }
    }
}
