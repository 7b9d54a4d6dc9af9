/*
 * Packs a kind code, two argument slots and a changed value so that a later two-argument invoke
 * call can forward them to one of fourteen targets. The constructor only stores them. Invoke
 * switches on kind, casts first and second to the types that branch expects, and passes changed
 * along with the composer argument. Kinds 1 to 9 return whatever the callee returns, while the
 * rest return the shared n4.o_2.a value. A slot holding the wrong type for its kind fails with
 * ClassCastException only when invoke runs, not at construction.
 */
package app.dispatch;

import app.dispatch.k_2;

import com.braretra.drivelab.AnalyzerState;
import com.braretra.drivelab.AppSettings;
import com.braretra.drivelab.DriveIntelligenceKt;
import com.braretra.drivelab.DriveIntelligenceRecord;
import com.braretra.drivelab.DriveIntelligenceState;
import com.braretra.drivelab.DriveLabUiKt;
import com.braretra.drivelab.DriveLabViewModel;
import com.braretra.drivelab.DriverProgress;
import com.braretra.drivelab.EditionUiKt;
import com.braretra.drivelab.LicenseState;
import com.braretra.drivelab.RaceLinkLocalRace;
import com.braretra.drivelab.RaceLinkRoom;
import com.braretra.drivelab.RaceLinkUiKt;
import com.braretra.drivelab.SessionSummary;

import java.util.List;

import m.u0_2;

import q0.r1_2;

public final class DriveIntelligenceLambda implements z4.e_2 {
    // Selects which composable this lambda invokes
    public final int kind;
    public final Object first;
    public final Object second;
    /**
     * Raw changed bits captured at construction; each branch either hands them to the callee
     * untouched or passes them through q0.q_2.D before the call.
     */
    public final int changed;

    /**
     * changed comes first and kind second in the parameter list, so swapping the two ints still
     * compiles but selects the wrong branch.
     */
    public DriveIntelligenceLambda(int changed, int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                // The unboxing on the next line discards its value but still throws if changedArg
                // is null or not an Integer.
                q0.k_2 composer = (q0.k_2) composerArg;
                ((Integer) changedArg).intValue();
                // The 1 bit is ORed onto the result of D here, whereas kinds 10 to 12 and the
                // default OR it into changed before calling D.
                int flags = q0.q_2.D(this.changed) | 1;
                ((k_2) this.first).e(this.second, composer, flags);
                return n4.o_2.a;
            }
            case 1:
                // Cases 1 to 9 forward changed and the unboxed changedArg as separate arguments.
                return DriveIntelligenceKt.driveIntelligenceCard((AppSettings)this.first, (DriveIntelligenceState)this.second, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 2:
                return DriveIntelligenceKt.driveRecordCard((SessionSummary)this.first, (DriveIntelligenceRecord)this.second, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 3:
                return DriveLabUiKt.sessionControlCard((AnalyzerState)this.first, (DriveLabViewModel)this.second, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 4:
                return DriveLabUiKt.compactProgressCard((DriverProgress)this.first, (AnalyzerState)this.second, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 5:
                return DriveLabUiKt.sessionsScreenItem((List)this.first, (DriveLabViewModel)this.second, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 6:
                return DriveLabUiKt.comparisonCard((SessionSummary)this.first, (SessionSummary)this.second, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 7:
                return EditionUiKt.renderFullEditionPreviewOverlay((String)this.first, (z4.a_2)this.second, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 8:
                return EditionUiKt.renderUpgradeFullEditionCard((LicenseState)this.first, (z4.c_2)this.second, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 9:
                return RaceLinkUiKt.localStatusCard((RaceLinkRoom)this.first, (RaceLinkLocalRace)this.second, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 10: {
                q0.k_2 composer = (q0.k_2) composerArg;
                ((Integer) changedArg).intValue();
                int flags = q0.q_2.D(this.changed | 1);
                ((u0_2) this.first).a(this.second, composer, flags);
                return n4.o_2.a;
            }
            case 11: {
                // composerArg is cast only inside the call. changedArg must still be an Integer,
                // and its value is unused.
                ((Integer) changedArg).intValue();
                o.m_2.a((g1.p_2) this.first, (z4.c_2) this.second, (q0.k_2) composerArg, q0.q_2.D(this.changed | 1));
                return n4.o_2.a;
            }
            case 12: {
                ((Integer) changedArg).intValue();
                // first must be an r1_2 array here, while the default branch expects a single r1_2
                // in the same slot.
                q0.q_2.b((r1_2[]) this.first, (z4.e_2) this.second, (q0.k_2) composerArg, q0.q_2.D(this.changed | 1));
                return n4.o_2.a;
            }
            // Reached by every kind outside 0 to 12, including negative ones, so an unexpected
            // kind runs this branch rather than failing on the kind itself.
            default: {
                ((Integer) changedArg).intValue();
                q0.q_2.a((r1_2) this.first, (z4.e_2) this.second, (q0.k_2) composerArg, q0.q_2.D(this.changed | 1));
                return n4.o_2.a;
            }
        }
    }
}
