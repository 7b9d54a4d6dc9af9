/*
 * Captures a room, a local race, a modifier and two ints, and on invoke hands them, with the
 * composer and change flags, to one of two composables. Both branches pass the same arguments in
 * the same order; kind only picks the callee, 0 for courseMapItem and any other value for
 * courseMap.
 */
package com.braretra.drivelab;

import app.ui.p_2;
import q0.Composer;
import z4.Function2;

public final class RaceLinkPairLambda implements Function2 {
   // Selects which composable invoke dispatches to.
   public final int kind;
   public final RaceLinkRoom room;
   public final RaceLinkLocalRace race;
   public final p_2 modifier;
   public final int flags;
   public final int defaults;

   /**
    * Kind is the last parameter, and no constructor fixes it.
    */
   public RaceLinkPairLambda(RaceLinkRoom room, RaceLinkLocalRace race, p_2 modifier, int flags, int defaults, int kind) {
      this.kind = kind;
      this.room = room;
      this.race = race;
      this.modifier = modifier;
      this.flags = flags;
      this.defaults = defaults;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      switch (this.kind) {
         case 0: {
            Composer composer = (Composer)composerArg;
            int changed = (Integer)changedArg;
            return RaceLinkUiKt.courseMapItem(this.room, this.race, this.modifier, this.flags, this.defaults, composer, changed);
         }
         default: {
            Composer composer = (Composer)composerArg;
            int changed = (Integer)changedArg;
            return RaceLinkUiKt.courseMap(this.room, this.race, this.modifier, this.flags, this.defaults, composer, changed);
         }
      }
   }
}
