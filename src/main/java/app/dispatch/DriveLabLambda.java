/*
 * Holds six argument slots, a kind and a changed value, and on invoke forwards them to one of four
 * targets chosen by kind. Each constructor either fixes kind or accepts it, and fills the slots.
 * The slot names do not match their use in every branch, since each branch casts the slots to its
 * own parameter types. Kinds 1 and 2 return the callee's result, and the others return n4.o_2.a.
 */
package app.dispatch;

import app.dispatch.k_2;

import com.braretra.drivelab.AnalyzerState;
import com.braretra.drivelab.AutoCoDriverDetail;
import com.braretra.drivelab.AutoCoDriverKt;
import com.braretra.drivelab.AutoCoDriverTiming;
import com.braretra.drivelab.AutoCoDriverVoiceRate;
import com.braretra.drivelab.DriveLabUiKt;
import com.braretra.drivelab.DriveLabViewModel;
import com.braretra.drivelab.DriverProgress;
import com.braretra.drivelab.XpAward;

import java.util.List;

import n0.j2;

import t.r1_2;

public final class DriveLabLambda implements z4.e_2 {
    // Selects which composable this lambda invokes
    public final int kind;
    public final Object callback;
    public final Object state;
    public final Object extra;
    public final Object viewModel;
    public final Object settings;
    public final Object stateHolder;
    public final int changed;

    /**
     * Always sets kind 3, which invoke routes to the default branch; changed is later passed as
     * the first argument of j2.b rather than folded into the flags.
     */
    public DriveLabLambda(int changed, z4.e_2 state, k_2 callback, z4.e_2 viewModel, z4.e_2 settings, r1_2 stateHolder, k_2 extra, int mask) {
        this.kind = 3;
        this.changed = changed;
        this.state = state;
        this.callback = callback;
        this.viewModel = viewModel;
        this.settings = settings;
        this.stateHolder = stateHolder;
        this.extra = extra;
    }

    /**
     * Always sets kind 0; the Boolean goes into extra, which the kind 0 branch reads back as the
     * second argument of b.
     */
    public DriveLabLambda(k_2 callback, Object state, Boolean disposed, Object viewModel, Object settings, Object stateHolder, int changed) {
        this.callback = callback;
        this.state = state;
        this.extra = disposed;
        this.viewModel = viewModel;
        this.settings = settings;
        this.stateHolder = stateHolder;

        this.changed = changed;
        this.kind = 0;
    }

    /**
     * Takes kind as the last argument, so any value other than 0, 1 or 2 runs the default branch
     * and casts the slots to that branch's types.
     */
    public DriveLabLambda(Object callback, Object state, Object viewModel, Object settings, Object stateHolder, n4.d_2 extra, int changed, int kind) {
        this.callback = callback;
        this.state = state;
        this.viewModel = viewModel;
        this.settings = settings;
        this.stateHolder = stateHolder;
        this.extra = extra;
        this.changed = changed;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                k_2 compositionContext = (k_2) this.callback;
                Boolean disposed = (Boolean) this.extra;
                q0.k_2 composer = (q0.k_2) composerArg;
                ((Integer) changedArg).intValue();
                // Here the 1 bit is ORed onto the result of D, not into changed before it.
                int flags = q0.q_2.D(this.changed) | 1;
                compositionContext.b(this.state, disposed, this.viewModel, this.settings, this.stateHolder, composer, flags);
                return n4.o_2.a;
            }
            case 1:
                // Kinds 1 and 2 forward changed and the unboxed changedArg as two separate
                // arguments to the callee.
                return AutoCoDriverKt.optionControls((AutoCoDriverTiming) this.callback, (AutoCoDriverDetail) this.state, (AutoCoDriverVoiceRate) this.viewModel, (z4.c_2) this.settings, (z4.c_2) this.stateHolder, (z4.c_2) this.extra, this.changed, (q0.k_2) composerArg, ((Integer) changedArg).intValue());
            case 2:
                return DriveLabUiKt.driverProgressContent((DriverProgress)this.callback, (XpAward)this.state, (AnalyzerState)this.viewModel, (List)this.settings, (DriveLabViewModel)this.stateHolder, (z4.a_2)this.extra, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            default:
                q0.k_2 composer = (q0.k_2) composerArg;
                ((Integer) changedArg).intValue();
                // Flags come from D(1) alone because changed is passed separately as the first
                // argument of j2.b.
                int flags = q0.q_2.D(1);
                j2.b(this.changed, (z4.e_2) this.state, (k_2) this.callback, (z4.e_2) this.viewModel, (z4.e_2) this.settings, (r1_2) this.stateHolder, (k_2) this.extra, composer, flags);
                return n4.o_2.a;
        }
    }
}
