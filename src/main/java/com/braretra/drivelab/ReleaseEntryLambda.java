/*
 * Stores one target object, a boolean and flags, and on invoke renders one of three composables
 * with the composer and change flags. The target is read as a Function1 callback for kinds 0 and 1
 * and as a ReleaseEntry for any other kind, so the constructor used must match the kind.
 */
package com.braretra.drivelab;

import q0.Composer;
import z4.Function1;
import z4.Function2;

public final class ReleaseEntryLambda implements Function2 {
   // Selects which composable invoke dispatches to.
   public final int kind;
   public final Object target;
   public final boolean flag;
   public final int flags;

   /**
    * Fixes kind 2 so that the default branch receives the entry.
    */
   public ReleaseEntryLambda(ReleaseEntry entry, boolean flag, int flags) {
      this.kind = 2;
      this.target = entry;
      this.flag = flag;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      switch (this.kind) {
         case 0: {
            Function1 onAction = (Function1)this.target;
            Composer composer = (Composer)composerArg;
            int changed = (Integer)changedArg;
            return RaceLinkUiKt.createRoomCard(this.flag, onAction, this.flags, composer, changed);
         }
         case 1: {
            Function1 onAction = (Function1)this.target;
            Composer composer = (Composer)composerArg;
            int changed = (Integer)changedArg;
            return RaceLinkUiKt.joinCard(this.flag, onAction, this.flags, composer, changed);
         }
         default: {
            ReleaseEntry entry = (ReleaseEntry)this.target;
            Composer composer = (Composer)composerArg;
            int changed = (Integer)changedArg;
            return UpdateUiKt.releaseSectionContent(entry, this.flag, this.flags, composer, changed);
         }
      }
   }

   /**
    * Leaves kind to the caller. Kinds 0 and 1 read the callback stored in target.
    */
   public ReleaseEntryLambda(boolean flag, Function1 onAction, int flags, int kind) {
      this.kind = kind;
      this.flag = flag;
      this.target = onAction;
      this.flags = flags;
   }
}
