/*
 * Captures two objects, a flag and a changed mask so invoke(composer, changed) can later call one
 * of six composables. Variants 0–3 return the result of a UI function after casting first and
 * second to the types that function expects. Variant 4 and any other value call library functions,
 * pass changedFlags with its lowest bit set through q0.q_2.D, and return n4.o_2.a. The constructor
 * used must fit the variant, because a wrong slot type only fails as a ClassCastException when
 * invoke() runs.
 */
package com.braretra.drivelab;

public final class ComposeBlockLambda implements z4.e_2 {
    // Selects which composable invoke() forwards to.
    public final int variant;
    public final Object first;
    public final Object second;
    public final boolean flag;
    public final int changedFlags;

    public ComposeBlockLambda(Object first, Object second, boolean flag, int changedFlags, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.changedFlags = changedFlags;
    }

    /**
     * Fixes variant 5, so invoke() takes the default branch and reads first as c3.j_2 and second
     * as l0.y0_2.
     */
    public ComposeBlockLambda(boolean flag, c3.j_2 first, l0.y0_2 second, int changedFlags) {
        this.variant = 5;
        this.flag = flag;
        this.first = first;
        this.second = second;
        this.changedFlags = changedFlags;
    }

    /**
     * Differs from the first constructor only in parameter order and in the declared type of
     * second.
     */
    public ComposeBlockLambda(Object first, boolean flag, n4.d_2 second, int changedFlags, int variant) {
        this.variant = variant;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.variant) {
            case 0:
                return AutoCoDriverKt.previewCard((TrackLabState) this.first, (UnitSystem) this.second, this.flag, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            case 1:
                return DriveLabUiKt.crashDetailCard((CrashIncident) this.first, this.flag, (z4.a_2) this.second, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            case 2:
                return DriveLabUiKt.checkRowItem((String) this.first, this.flag, (z4.c_2) this.second, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            case 3:
                return RaceLinkUiKt.inviteCardEntry((RaceLinkInvite) this.first, this.flag, (z4.a_2) this.second, this.changedFlags, (q0.k_2) composer, (Integer) changed);
            case 4:
                // D is given changedFlags | 1, so with changedFlags 6 it receives 7. The callee's
                // result is dropped and n4.o_2.a is returned.
                b5.a_2.g((g1.p_2) this.first, (z4.a_2) this.second, this.flag, (q0.k_2) composer, q0.q_2.D(this.changedFlags | 1));
                return n4.o_2.a;
            default:
                a.a_2.e(this.flag, (c3.j_2) this.first, (l0.y0_2) this.second, (q0.k_2) composer, q0.q_2.D(this.changedFlags | 1));
                return n4.o_2.a;
        }
    }
}
