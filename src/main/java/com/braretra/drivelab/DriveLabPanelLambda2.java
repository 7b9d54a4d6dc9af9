/*
 * Captures three values and a kind, then on invoke unpacks the scope, composer and change flags
 * and passes them, after the captured values, to one of five composable calls. Each field's type
 * depends on the kind, so whoever constructs it must store values that match the branch that will
 * read them.
 */
package com.braretra.drivelab;

import java.util.List;

import q0.Composer;
import q0.z0_2;
import z4.Function3;

public final class DriveLabPanelLambda2 implements Function3 {
   // Selects which composable invoke dispatches to.
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;

   public DriveLabPanelLambda2(Object first, Object second, Object third, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
      v.c_2 scope = (v.c_2)scopeArg;
      Composer composer = (Composer)composerArg;
      int changed = (Integer)changedArg;
      // The casts run only here, so a kind paired with the wrong field types shows up as a
      // ClassCastException at invoke time, not at construction.
      switch (this.kind) {
         case 0:
            return DriveLabUiKt.temperaturesScreen((List)this.first, (AppSettings)this.second, (AnalyzerState)this.third, scope, composer, changed);
         case 1:
            return DriveLabUiKt.protocolInspectorPanel((OutGaugeData)this.first, (AppSettings)this.second, (ConnectionState)this.third, scope, composer, changed);
         case 2:
            return DriveLabUiKt.graphsScreenItem((List)this.first, (AppSettings)this.second, (z0_2)this.third, scope, composer, changed);
         case 3:
            return DriveLabUiKt.metricItem((Double)this.first, (Integer)this.second, (Double)this.third, scope, composer, changed);
         default:
            return DriveLabUiKt.lapTimeItem((Long)this.first, (Double)this.second, (Double)this.third, scope, composer, changed);
      }
   }
}
