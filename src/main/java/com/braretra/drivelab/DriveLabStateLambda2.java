/*
 * Pairs one owner object with a content function picked by kind, covering completed-session,
 * analyzer, crash-incident, connection, live-trace and update states plus a column slot. The owner
 * is stored as Object and cast to the type the chosen branch needs. The kind given to the
 * constructor must therefore match the owner's real class, or invoke throws ClassCastException.
 */
package com.braretra.drivelab;

import t.g1_2;
import t.r_2;

public final class DriveLabStateLambda2 implements z4.f_2 {
    public final int kind;
    public final Object owner;

    public DriveLabStateLambda2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        // The scope cast also varies by branch: g1_2 for kinds 0, 1 and the default, v.c_2 for
        // kinds 2, 3 and 5, and r_2 for kind 4.
        switch (this.kind) {
            case 0:
                return AutomaticDriveSessionKt.completedSessionButtonContent((CompletedDriveSession) this.owner, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
            case 1:
                return DriveLabUiKt.analyzerButtonContent((AnalyzerState) this.owner, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
            case 2:
                return DriveLabUiKt.crashIncidentItem((CrashIncident) this.owner, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 3:
                return DriveLabUiKt.connectionStateItem((ConnectionState) this.owner, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 4:
                return DriveLabUiKt.columnSlotContent((z4.e_2) this.owner, (r_2) scope, (q0.k_2) composer, (Integer) changed);
            case 5:
                return DriveLabUiKt.liveTraceItem((LiveTraceSample) this.owner, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            // Kind 6 and any unmatched value treat owner as UpdateState.
            default:
                return UpdateUiKt.updateButtonContent((UpdateState) this.owner, (g1_2) scope, (q0.k_2) composer, (Integer) changed);
        }
    }
}
