/*
 * Bundles five captured values, a flags int and a kind so that a Function2 can render one of seven
 * composables. Each typed constructor fixes its kind and maps its arguments onto first through
 * fifth in the slots its branch casts back; the general constructor accepts any kind. Branches 0
 * to 4 forward flags and the incoming change value unchanged. Branch 5 and the default ignore that
 * value, derive their own from flags, and return Unit themselves.
 */
package com.braretra.drivelab;

import java.util.List;

import n0.a0_2;
import n0.t4_2;
import n4.Unit;
import q0.Composer;
import z4.Function1;
import z4.Function2;

public final class MultiScreenLambda implements Function2 {
   // Selects which composable invoke dispatches to.
   public final int kind;
   public final Object first;
   public final Object second;
   /**
    * Fields are not filled in declaration order: each constructor chooses which slot holds which
    * value. For example, kind 2 puts the connection in fourth and the analyzer in third.
    */
   public final Object fourth;
   public final Object third;
   public final Object fifth;
   public final int flags;

   public MultiScreenLambda(AppSettings settings, TelemetryFrame frame, ConnectionState connection, AnalyzerState analyzer, XpAward award, int flags) {
      this.kind = 2;
      this.first = settings;
      this.second = frame;
      this.fourth = connection;
      this.third = analyzer;
      this.fifth = award;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      switch (this.kind) {
         case 0:
            // Kinds 0 and 3 are reached only through the general constructor, because no typed
            // constructor sets them.
            return DriveLabUiKt.analyzerScreen((AppSettings)this.first, (TelemetryFrame)this.second, (AnalyzerState)this.third, (List)this.fourth, (DriveLabViewModel)this.fifth, this.flags, (Composer)composerArg, (Integer)changedArg);
         case 1:
            return DriveLabUiKt.dragScreen((DragMetrics)this.third, (TelemetryFrame)this.second, (AppSettings)this.first, (DriverProgress)this.fourth, (DriveLabViewModel)this.fifth, this.flags, (Composer)composerArg, (Integer)changedArg);
         case 2:
            return DriveLabUiKt.SoundEffectsHost2((AppSettings)this.first, (TelemetryFrame)this.second, (ConnectionState)this.fourth, (AnalyzerState)this.third, (XpAward)this.fifth, this.flags, (Composer)composerArg, (Integer)changedArg);
         case 3:
            return DriveLabUiKt.driverCoachScreen((AppSettings)this.first, (TelemetryFrame)this.second, (ShiftMetrics)this.third, (List)this.fourth, (DriveLabViewModel)this.fifth, this.flags, (Composer)composerArg, (Integer)changedArg);
         case 4:
            return TrackLabUiKt.showCourseLibrary((List)this.fourth, (String)this.first, (UnitSystem)this.second, (Function1)this.third, (Function1)this.fifth, this.flags, (Composer)composerArg, (Integer)changedArg);
         case 5: {
            m.u0_2 firstPart = (m.u0_2)this.first;
            m.q0_2 secondPart = (m.q0_2)this.second;
            m.w_2 lastPart = (m.w_2)this.fifth;
            Composer composer = (Composer)composerArg;
            // The change value passed in is not used here. Flags has its low bit forced on before
            // D is applied, so flags 4 becomes 5 and flags 5 stays 5.
            int changed = q0.q_2.D(this.flags | 1);
            m.d_2.c(firstPart, secondPart, this.third, this.fourth, lastPart, composer, changed);
            return Unit.INSTANCE;
         }
         default: {
            a0_2 firstPart = (a0_2)this.first;
            n0.x0_2 secondPart = (n0.x0_2)this.second;
            n0.o2_2 thirdPart = (n0.o2_2)this.third;
            t4_2 fourthPart = (t4_2)this.fourth;
            Function2 content = (Function2)this.fifth;
            Composer composer = (Composer)composerArg;
            // Uses the same derivation as kind 5. The fifth slot holds the content Function2, and
            // the change argument comes from flags | 1.
            n0.s0_2.a(firstPart, secondPart, thirdPart, fourthPart, content, composer, q0.q_2.D(this.flags | 1));
            return Unit.INSTANCE;
         }
      }
   }

   public MultiScreenLambda(DragMetrics metrics, TelemetryFrame frame, AppSettings settings, DriverProgress progress, DriveLabViewModel viewModel, int flags) {
      this.kind = 1;
      this.third = metrics;
      this.second = frame;
      this.first = settings;
      this.fourth = progress;
      this.fifth = viewModel;
      this.flags = flags;
   }

   public MultiScreenLambda(Object first, Object second, Object third, Object fourth, Object fifth, int flags, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
      this.fifth = fifth;
      this.flags = flags;
   }

   /**
    * Fixes kind 4. The course list goes into fourth and the selected string into first, matching
    * the casts in that branch.
    */
   public MultiScreenLambda(List courses, String selected, UnitSystem units, Function1 firstCallback, Function1 secondCallback, int flags) {
      this.kind = 4;
      this.fourth = courses;
      this.first = selected;
      this.second = units;
      this.third = firstCallback;
      this.fifth = secondCallback;
      this.flags = flags;
   }
}
