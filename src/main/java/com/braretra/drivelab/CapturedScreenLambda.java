/*
 * Stores five captured values behind Object-typed fields and, when invoked, casts them back and
 * forwards them with the scope, composer and changed arguments to one of two screen builders. The
 * constructor fixes both the branch and the runtime types of those fields, so invoke needs no
 * other setup.
 */
package com.braretra.drivelab;

import android.content.Context;
import q0.k_2;
import q0.o2_2;
import z4.f_2;

// Composable lambda whose captured values depend on the constructor used: branch 0 holds
// connection details, branch 1 a race link room and three states.
public final class CapturedScreenLambda
        implements f_2 {

    public final Object subject;
    public final DriveLabViewModel viewModel;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Set only by the two constructors, to 0 or 1, and final, so the casts in invoke always match
     * the types the same constructor stored.
     */
    public final int branch;

    public CapturedScreenLambda(String subject, ConnectionState second, AppSettings third, Context fourth, DriveLabViewModel viewModel) {
        this.branch = 0;
        this.subject = subject;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.viewModel = viewModel;
    }

    public CapturedScreenLambda(RaceLinkRoom subject, DriveLabViewModel viewModel, o2_2 second, o2_2 third, o2_2 fourth) {
        this.branch = 1;
        this.subject = subject;
        this.viewModel = viewModel;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override public Object invoke(Object scope, Object composer, Object changed) {
        switch (branch) {
            case 0 -> {
                return DriveLabUiKt.connectionDetailsItem((String) subject, (ConnectionState) second, (AppSettings) third, (Context) fourth, viewModel, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            default -> {
                // Any branch other than 0 lands here, and only the second constructor sets such a
                // value.
                return RaceLinkUiKt.raceLinkRoomSection((RaceLinkRoom) subject, viewModel, (o2_2) second, (o2_2) third, (o2_2) fourth, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
        }
    }
}
