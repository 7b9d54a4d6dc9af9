/*
 * Pairs a String and an int with one of three card or screen functions and forwards them with the
 * cast composer and changed arguments.
 */
package com.braretra.drivelab;

public final class MultiBlockFn2 implements z4.e_2 {
  public final int selector;

  public final String text;

  public final int index;

  /**
   * Parameter order is index, then selector, then text. Both ints share a type, so swapping them
   * at a call site still compiles but runs a different branch or index.
   */
  public MultiBlockFn2(int index, int selector, String text) {
    this.selector = selector;
    this.text = text;
    this.index = index;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    switch (selector) {
      case 0: return AutoCoDriverKt.AutoCoDriverCard$lambda$9$lambda$0_4$lambda$0_11(text,index,((q0.k_2)composer),((Integer)changed));
      case 1: return TrackLabUiKt.LabsScreen$lambda$18$1$2$21(text,index,((q0.k_2)composer),((Integer)changed));
      default: return UpdateUiKt.AppUpdateCard$lambda$15$lambda$5(text,index,((q0.k_2)composer),((Integer)changed));
    }
  }
}
