/*
 * Stores three argument slots, a kind and a changed value, and on invoke forwards them to one of
 * nineteen targets chosen by kind. Five constructors fill the slots in different orders, so which
 * slot holds which argument depends on the constructor used. Each branch then casts the slots to
 * its own types. Kinds 1 to 10 return the callee's result, and the rest return n4.o_2.a. Branches
 * also differ in how changed reaches the callee: raw beside changedArg, through q0.q_2.D, or as a
 * separate argument beside D(1).
 */
package app.dispatch;

import app.dispatch.k_2;

import com.braretra.drivelab.AnalyzerState;
import com.braretra.drivelab.AppSettings;
import com.braretra.drivelab.AutomaticDriveSessionKt;
import com.braretra.drivelab.CompletedDriveSession;
import com.braretra.drivelab.ConnectionState;
import com.braretra.drivelab.DriftMetrics;
import com.braretra.drivelab.DriveIntelligenceKt;
import com.braretra.drivelab.DriveLabUiKt;
import com.braretra.drivelab.DriveLabViewModel;
import com.braretra.drivelab.DriverProgress;
import com.braretra.drivelab.TrackLabState;
import com.braretra.drivelab.TrackLabUiKt;
import com.braretra.drivelab.UpdateState;
import com.braretra.drivelab.UpdateUiKt;

import java.util.List;

import q0.q1_2;

import w.m0_2;

public final class ScreenLambda implements z4.e_2 {
    // Selects which composable this lambda invokes
    public final int kind;
    public final int changed;
    public final Object first;
    public final Object second;
    public final Object holder;

    /**
     * Puts the third argument in first, the second in second and the screen holder in holder; kind
     * 0 then calls first with second and holder.
     */
    public ScreenLambda(d1.c_2 screenHolder, Object view, k_2 onBack, int changed, int kind) {
        this.holder = screenHolder;
        this.second = view;
        this.first = onBack;
        this.changed = changed;
        this.kind = kind;
    }

    /**
     * Always sets kind 15; the last int becomes changed, and kind 15 hands it to p.f_2.b as a
     * separate final argument.
     */
    public ScreenLambda(g1.p_2 modifier, p.c_2 screenState, z4.c_2 onChange, int mask, int changed) {
        this.kind = 15;
        this.first = modifier;
        this.second = screenState;
        this.holder = onChange;
        this.changed = changed;
    }

    /**
     * When the third argument is statically a k_2, this overload is chosen over the all-Object
     * one, so that argument lands in first instead of holder.
     */
    public ScreenLambda(Object second, Object holder, k_2 content, int changed, int kind) {
        this.second = second;
        this.holder = holder;
        this.first = content;
        this.changed = changed;
        this.kind = kind;
    }

    /**
     * Keeps the three objects in order; with kind 12 this matches f0.o_2.c, which takes first,
     * second and holder in that order.
     */
    public ScreenLambda(Object first, Object second, Object holder, int changed, int kind) {
        this.first = first;
        this.second = second;
        this.holder = holder;
        this.changed = changed;
        this.kind = kind;
    }

    /**
     * Always sets kind 17; changed is the third parameter here, matching its third position in the
     * w.l_2.d call.
     */
    public ScreenLambda(v.j_2 item, Object second, int changed, Object holder, int mask) {
        this.kind = 17;
        this.first = item;
        this.second = second;
        this.changed = changed;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                k_2 compositionContext = (k_2) this.first;
                q0.k_2 composer = (q0.k_2) composerArg;
                ((Integer) changedArg).intValue();
                // The 1 bit is ORed onto the result of D, while kinds 11 to 14, 16 and the default
                // OR it into changed before D.
                int flags = q0.q_2.D(this.changed) | 1;
                compositionContext.d(this.second, this.holder, composer, flags);
                return n4.o_2.a;
            }
            case 1:
                // Cases 1 to 10 forward changed and the unboxed changedArg to the callee.
                return AutomaticDriveSessionKt.completedSessionCard((CompletedDriveSession)this.first, (AppSettings)this.second, (z4.a_2)this.holder, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 2:
                return DriveIntelligenceKt.intelligenceTitle((String)this.first, (String)this.second, (g1.p_2)this.holder, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 3:
                return DriveLabUiKt.connectionProgressCard((ConnectionState)this.first, (AnalyzerState)this.second, (DriverProgress)this.holder, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 4:
                return DriveLabUiKt.graphsScreen((AppSettings)this.first, (List)this.second, (DriveLabViewModel)this.holder, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 5:
                return DriveLabUiKt.damageScreenItem((AnalyzerState)this.first, (List)this.second, (DriveLabViewModel)this.holder, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 6:
                return DriveLabUiKt.driverListCard((List)this.first, (AnalyzerState)this.second, (DriverProgress)this.holder, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 7:
                return DriveLabUiKt.driftProgressCard((DriverProgress)this.first, (DriftMetrics)this.second, (String)this.holder, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 8:
                return TrackLabUiKt.showTrackLabScreen((AppSettings) this.first, (ConnectionState) this.second, (DriveLabViewModel) this.holder, this.changed, (q0.k_2) composerArg, ((Integer) changedArg).intValue());
            case 9:
                return TrackLabUiKt.showRecordingCard((TrackLabState) this.first, (z4.a_2) this.second, (z4.a_2) this.holder, this.changed, (q0.k_2) composerArg, ((Integer) changedArg).intValue());
            case 10:
                return UpdateUiKt.updateSettingsCardContent((UpdateState)this.first, (z4.a_2)this.second, (z4.a_2)this.holder, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 11: {
                d1.e_2 screenProvider = (d1.e_2) this.holder;
                q0.k_2 composer = (q0.k_2) composerArg;
                ((Integer) changedArg).intValue();
                k_2 compositionContext = (k_2) this.first;
                // The provider in holder is the receiver; first is passed after second, not before
                // it.
                screenProvider.e(this.second, compositionContext, composer, q0.q_2.D(this.changed | 1));
                return n4.o_2.a;
            }
            case 12:
                // Cases 12 to 17 never read changedArg, so a null or non-Integer changedArg passes
                // here.
                f0.o_2.c((d0.g_2)this.first, (h0.e_2)this.second, (z4.a_2)this.holder, (q0.k_2)composerArg, q0.q_2.D(this.changed | 1));
                return n4.o_2.a;
            case 13:
                // Arguments go out as second, holder, first, so the k_2 in first comes last; kinds
                // 14 and 16 use the same order.
                a.a_2.c((g1.p_2) this.second, (q1_2) this.holder, (k_2) this.first, (q0.k_2) composerArg, q0.q_2.D(this.changed | 1));
                return n4.o_2.a;
            case 14:
                b5.a_2.d((l0.n_2)this.second, (g1.c_2)this.holder, (k_2)this.first, (q0.k_2)composerArg, q0.q_2.D(this.changed | 1));
                return n4.o_2.a;
            case 15:
                // Flags are D(1), with changed appended after the composer, unlike the
                // neighbouring kinds that fold changed into D.
                p.f_2.b((g1.p_2) this.first, (p.c_2) this.second, (z4.c_2) this.holder, (q0.k_2) composerArg, q0.q_2.D(1), this.changed);
                return n4.o_2.a;
            case 16:
                p.f_2.a((p.c_2)this.second, (g1.p_2)this.holder, (k_2)this.first, (q0.k_2)composerArg, q0.q_2.D(this.changed | 1));
                return n4.o_2.a;
            case 17:
                // Neither second nor holder is cast, so they reach w.l_2.d as plain objects.
                w.l_2.d((v.j_2)this.first, this.second, this.changed, this.holder, (q0.k_2)composerArg, q0.q_2.D(1));
                return n4.o_2.a;
            // Covers every kind outside 0 to 17, including negatives, and requires holder to be an
            // m0_2.
            default: {
                m0_2 sectionHolder = (m0_2) this.holder;
                q0.k_2 composer = (q0.k_2) composerArg;
                ((Integer) changedArg).intValue();
                k_2 compositionContext = (k_2) this.first;
                sectionHolder.e(this.second, compositionContext, composer, q0.q_2.D(this.changed | 1));
                return n4.o_2.a;
            }
        }
    }
}
