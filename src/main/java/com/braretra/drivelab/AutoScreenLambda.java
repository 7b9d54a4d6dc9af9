/*
 * Wraps four different two-argument calls behind z4.e_2, each set up by its own constructor, which
 * also fixes mode. The constructors store differently typed values in the shared Object fields
 * first and second, and invoke casts them back to the types that constructor took, so mode and
 * field contents must stay in step or the cast throws ClassCastException. Modes 0 to 2 forward
 * index and the int from changedArg to a function in another file, while mode 3 calls n0.z_2.a
 * directly.
 */
package com.braretra.drivelab;

public final class AutoScreenLambda implements z4.e_2 {
    public final boolean flagA;
    public final boolean flagB;
    public final z4.c_2 content;
    public final int index;
    /**
     * first and second hold, by mode: title and value (0), profile and action (1), title and
     * action (2), modifier and itemState (3).
     */
    public final Object first;
    public final Object second;
    public final int mode;

    public AutoScreenLambda(RaceLinkProfile raceLinkProfile, boolean flagA, boolean flagB, z4.a_2 action, z4.c_2 content, int index) {
        this.mode = 1;
        this.first = raceLinkProfile;
        this.flagA = flagA;
        this.flagB = flagB;
        this.second = action;
        this.content = content;
        this.index = index;
    }

    public AutoScreenLambda(String title, String value, boolean flagA, boolean flagB, z4.c_2 content, int index) {
        this.mode = 0;
        this.first = title;
        this.second = value;
        this.flagA = flagA;
        this.flagB = flagB;
        this.content = content;
        this.index = index;
    }

    public AutoScreenLambda(String title, z4.c_2 content, boolean flagA, boolean flagB, z4.a_2 action, int index) {
        this.mode = 2;
        this.first = title;
        this.content = content;
        this.flagA = flagA;
        this.flagB = flagB;
        this.second = action;
        this.index = index;
    }

    /**
     * Here content is the second parameter and modifier the third, and modifier is stored in first
     * while itemState goes into second.
     */
    public AutoScreenLambda(boolean flagA, z4.c_2 content, g1.p_2 modifier, boolean flagB, n0.v_2 itemState, int index) {
        this.mode = 3;
        this.flagA = flagA;
        this.content = content;
        this.first = modifier;
        this.flagB = flagB;
        this.second = itemState;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int i;
        switch (mode) {
            case 0: {
                String title = (String) this.first;
                String value = (String) this.second;
                q0.k_2 composer = (q0.k_2) composerArg;
                i = (Integer) changedArg;
                return DriveIntelligenceKt.driveIntelligenceItem(title, value, this.flagA, this.flagB, this.content, this.index, composer, i);
            }
            case 1: {
                RaceLinkProfile raceLinkProfile = (RaceLinkProfile) this.first;
                z4.a_2 action = (z4.a_2) this.second;
                q0.k_2 composer = (q0.k_2) composerArg;
                int intValue = (Integer) changedArg;
                return RaceLinkUiKt.profileCard(raceLinkProfile, this.flagA, this.flagB, action, this.content, this.index, composer, intValue);
            }
            case 2: {
                String title = (String) this.first;
                z4.a_2 action = (z4.a_2) this.second;
                q0.k_2 composer = (q0.k_2) composerArg;
                i = (Integer) changedArg;
                return TrackLabUiKt.showCourseCreator(title, this.content, this.flagA, this.flagB, action, this.index, composer, i);
            }
            // Any mode outside 0 to 2 lands here, so this branch assumes first and second were
            // filled by the mode 3 constructor.
            default: {
                g1.p_2 modifier = (g1.p_2) this.first;
                n0.v_2 itemState = (n0.v_2) this.second;
                q0.k_2 composer = (q0.k_2) composerArg;
                // changedArg is not read in this branch; the int comes from index with its lowest
                // bit set before q0.q_2.D transforms it, for example index 4 becomes 5 while 5
                // stays 5.
                int updateChangedFlags = q0.q_2.D(this.index | 1);
                n0.z_2.a(this.flagA, this.content, modifier, this.flagB, itemState, composer, updateChangedFlags);
                return n4.o_2.a;
            }
        }
    }
}
