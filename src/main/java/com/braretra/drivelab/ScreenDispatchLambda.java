/*
 * Captures a single state value and, when invoked as a Function3, passes it with the scope,
 * composer and change flags to one of seven composables picked by kind. The scope argument is cast
 * to g1_2 for kinds 0 and 5 and for the default, and to v.c_2 for kinds 1 to 4. The caller must
 * therefore supply the scope type that its kind expects.
 */
package com.braretra.drivelab;

import q0.Composer;
import q0.z0_2;
import t.g1_2;
import z4.Function3;

public final class ScreenDispatchLambda implements Function3 {
   // Selects which composable invoke dispatches to.
   public final int kind;
   public final z0_2 state;

   public ScreenDispatchLambda(z0_2 state, int kind) {
      this.kind = kind;
      this.state = state;
   }

   @Override
   public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
      // Each branch stores its callee's result here, and the switch ends in a single return.
      Object result;
      switch (this.kind) {
         case 0:
            result = ConnectionTestUiKt.connectionTestButton(this.state, (g1_2)scopeArg, (Composer)composerArg, (Integer)changedArg);
            break;
         case 1:
            result = DriveLabUiKt.graphsStateItem(this.state, (v.c_2)scopeArg, (Composer)composerArg, (Integer)changedArg);
            break;
         case 2:
            result = DriveLabUiKt.SetupRecordsItem(this.state, (v.c_2)scopeArg, (Composer)composerArg, (Integer)changedArg);
            break;
         case 3:
            result = DriveLabUiKt.achievementsItem(this.state, (v.c_2)scopeArg, (Composer)composerArg, (Integer)changedArg);
            break;
         case 4:
            result = DriveLabUiKt.AchievementsItem(this.state, (v.c_2)scopeArg, (Composer)composerArg, (Integer)changedArg);
            break;
         case 5:
            result = DriveLabUiKt.driveLabAppSection(this.state, (g1_2)scopeArg, (Composer)composerArg, (Integer)changedArg);
            break;
         default:
            result = UpdateUiKt.outlinedButtonContent(this.state, (g1_2)scopeArg, (Composer)composerArg, (Integer)changedArg);
      }

      return result;
   }
}
