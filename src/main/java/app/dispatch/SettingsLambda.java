/*
 * Holds four argument slots, a kind and a changed value, and on invoke forwards them to one of six
 * targets chosen by kind. The general constructor accepts any kind, while the typed one always
 * builds kind 4. Kinds 1 to 3 return the callee's result; kind 0, kind 4 and the default return
 * n4.o_2.a. Each branch casts the slots to its own types, so a slot of the wrong type fails only
 * when invoke runs.
 */
package app.dispatch;

import app.dispatch.k_2;

import com.braretra.drivelab.AppSettings;
import com.braretra.drivelab.ConnectionState;
import com.braretra.drivelab.ConnectionTestUiKt;
import com.braretra.drivelab.DriveLabUiKt;
import com.braretra.drivelab.EditionUiKt;
import com.braretra.drivelab.LicenseState;
import com.braretra.drivelab.TelemetryFrame;

import g3.x_2;

import n0.a0_2;
import n0.o2_2;
import n0.s0_2;
import n0.t4_2;

public final class SettingsLambda implements z4.e_2 {
    // Selects which composable this lambda invokes
    public final int kind;
    public final Object context;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final int changed;

    public SettingsLambda(Object context, Object primary, Object secondary, Object tertiary, int changed, int kind) {
        this.context = context;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.changed = changed;
        this.kind = kind;
    }

    /**
     * Fixes kind 4 and takes context last, the same position kind 4 gives it in the n0.j_2.d call.
     */
    public SettingsLambda(z4.a_2 primary, g1.p_2 secondary, x_2 tertiary, k_2 context, int changed) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.context = context;
        this.changed = changed;
        this.kind = 4;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                k_2 compositionContext = (k_2) this.context;
                // changedArg is unboxed on the next line only to enforce its type; its value is
                // never used.
                q0.k_2 composer = (q0.k_2) composerArg;
                ((Integer) changedArg).intValue();
                // The 1 bit is ORed onto the result of D here, while kind 4 and the default OR it
                // into changed before D.
                int flags = q0.q_2.D(this.changed) | 1;
                compositionContext.c(this.primary, this.secondary, this.tertiary, composer, flags);
                return n4.o_2.a;
            }
            case 1:
                // Kinds 1 to 3 pass changed and the unboxed changedArg through to the callee
                // unchanged.
                return ConnectionTestUiKt.connectionTestContent((AppSettings)this.context, (ConnectionState)this.primary, (String)this.secondary, (z4.a_2)this.tertiary, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 2:
                return DriveLabUiKt.telemetryContent((AppSettings)this.context, (TelemetryFrame)this.primary, (ConnectionState)this.secondary, (String)this.tertiary, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 3:
                return EditionUiKt.editionLicenseContent((String)this.context, (LicenseState)this.primary, (z4.c_2)this.secondary, (z4.a_2)this.tertiary, this.changed, (q0.k_2)composerArg, ((Integer)changedArg).intValue());
            case 4: {
                q0.k_2 composer = (q0.k_2) composerArg;
                ((Integer) changedArg).intValue();
                n0.j_2.d((z4.a_2) this.primary, (g1.p_2) this.secondary, (x_2) this.tertiary, (k_2) this.context, composer, q0.q_2.D(this.changed | 1));
                return n4.o_2.a;
            }
            // Reached by any kind other than 0 to 4, including negatives, with context cast to
            // a0_2 and tertiary to a z4.e_2.
            default: {
                q0.k_2 composer = (q0.k_2) composerArg;
                ((Integer) changedArg).intValue();
                s0_2.b((a0_2) this.context, (o2_2) this.primary, (t4_2) this.secondary, (z4.e_2) this.tertiary, composer, q0.q_2.D(this.changed | 1));
                return n4.o_2.a;
            }
        }
    }
}
