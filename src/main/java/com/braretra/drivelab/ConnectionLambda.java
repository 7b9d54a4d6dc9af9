/*
 * Defers one of three calls until invoke. A constructor captures four values and a kind, and
 * invoke casts each field back to the type its branch expects and passes the fields in a fixed
 * order.
 */
package com.braretra.drivelab;

import android.content.Context;

import e1.t_2;
import q0.z0_2;
import z4.Function0;
import z4.Function1;

public final class ConnectionLambda implements Function0 {
   // Selects which call invoke dispatches to.
   public final int kind;
   public final Object fourth;
   public final Object first;
   public final Object second;
   public final Object third;

   /**
    * Fixes kind 2 and stores the context in fourth, not first, because the default branch reads
    * the context from fourth and passes it as the first argument.
    */
   public ConnectionLambda(Context context, ConnectionState state, String address, AppSettings settings) {
      this.kind = 2;
      this.fourth = context;
      this.first = state;
      this.second = address;
      this.third = settings;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return ConnectionTestUiKt.showConnectionTest((BeamNgConnectionTestResult)this.first, (String)this.second, (AppSettings)this.third, (Context)this.fourth);
         case 1:
            return DriveLabUiKt$DashboardSectionList$3$1$dragModifier$1$1.endDragAndNotify((Function1)this.first, (t_2)this.second, (z0_2)this.third, (z0_2)this.fourth);
         default:
            return DriveLabUiKt.openConnectionHelp((Context)this.fourth, (ConnectionState)this.first, (String)this.second, (AppSettings)this.third);
      }
   }

   /**
    * Leaves kind to the caller, so the values stored in first through fourth must match the casts
    * of the branch that kind selects.
    */
   public ConnectionLambda(Object first, Object second, Object third, Object fourth, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }
}
