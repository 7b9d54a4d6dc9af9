/*
 * Captures a view model, a padding value and flags and, when invoked as a Function2, renders one
 * of two composables with them: kind 0 calls screenContent and any other value calls
 * drawRaceLinkScreen.
 */
package com.braretra.drivelab;

import q0.Composer;
import t.y0_2;
import z4.Function2;

public final class ViewModelIndexLambda implements Function2 {
   // Selects which composable invoke dispatches to.
   public final int kind;
   public final DriveLabViewModel viewModel;
   public final y0_2 padding;
   public final int flags;

   public ViewModelIndexLambda(DriveLabViewModel viewModel, y0_2 padding, int flags, int kind) {
      this.kind = kind;
      this.viewModel = viewModel;
      this.padding = padding;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      // Casting and unboxing happen before the switch, so a null change value throws before either
      // branch runs.
      Composer composer = (Composer)composerArg;
      int changed = (Integer)changedArg;
      switch (this.kind) {
         case 0:
            return RaceLinkUiKt.screenContent(this.viewModel, this.padding, this.flags, composer, changed);
         default:
            return RaceLinkUiKt.drawRaceLinkScreen(this.viewModel, this.padding, this.flags, composer, changed);
      }
   }
}
