/*
 * Captures an int, a label and flags so that a Function2 call renders motionSimNotice with them.
 */
package com.braretra.drivelab;

import q0.Composer;
import z4.Function2;

public final class LabelLambda implements Function2 {
   public final int value;
   public final String label;
   public final int flags;

   /**
    * Flags comes second here but third in the call that invoke makes.
    */
   public LabelLambda(int value, int flags, String label) {
      this.value = value;
      this.label = label;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer)composerArg;
      int changed = (Integer)changedArg;
      return DriveLabUiKt.motionSimNotice(this.value, this.label, this.flags, composer, changed);
   }
}
