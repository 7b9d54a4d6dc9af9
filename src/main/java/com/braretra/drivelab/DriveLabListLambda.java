/*
 * Wraps a captured list as a Function3 that renders it through one of two calls chosen by kind: 0
 * selects graphsScreenList and any other value selects dashboardItems.
 */
package com.braretra.drivelab;

import java.util.List;

import q0.Composer;
import z4.Function3;

public final class DriveLabListLambda implements Function3 {
   // Selects which composable invoke dispatches to.
   public final int kind;
   public final List items;

   public DriveLabListLambda(int kind, List items) {
      this.kind = kind;
      this.items = items;
   }

   @Override
   public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
      v.c_2 scope = (v.c_2)scopeArg;
      Composer composer = (Composer)composerArg;
      // Unboxing throws a NullPointerException if changedArg is null.
      int changed = (Integer)changedArg;
      switch (this.kind) {
         case 0:
            return DriveLabUiKt.graphsScreenList(this.items, scope, composer, changed);
         default:
            return DriveLabUiKt.dashboardItems(this.items, scope, composer, changed);
      }
   }
}
