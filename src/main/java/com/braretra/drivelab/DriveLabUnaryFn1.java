/*
 * Wraps three unrelated one-argument callbacks behind z4.c_2. The selector picks the target, first
 * and second are cast to its types, and the argument is cast as that target expects, such as a
 * String for selector 0. Any selector above 1 calls MainActivity's handler.
 */
package com.braretra.drivelab;

import q0.z0_2;

public final class DriveLabUnaryFn1 implements z4.c_2 {
  public final int selector;

  public final Object first;

  public final Object second;

  public DriveLabUnaryFn1(int selector, Object first, Object second) {
    this.selector = selector;
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object invoke(Object argument) {
    switch (selector) {
      case 0: return DriveLabUiKt.RaceLabScreen$lambda$63$lambda$5_2((ConnectionState)
              first,((MotionDerivedData)
              second),((String)argument));
      case 1: return DriveLabUiKt.DashboardSectionList$lambda$63$lambda$43$lambda$34$lambda$30((z0_2)
              first,((z0_2)
              second),((n1.z_2)argument));
      default: return MainActivity.main$lambda$20((MainActivity)
              first,((q0.o2_2)
              second),((q0.z_2)argument));
    }
  }
}
