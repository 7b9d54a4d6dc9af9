/*
 * Binds a String to SectionHeader for selector 0, or to one of DriveLabApp's functions for any
 * other value, forwarding the cast composer and changed arguments.
 */
package com.braretra.drivelab;

public final class TextBlockFn2 implements z4.e_2 {
  public final int selector;

  public final String text;

  public TextBlockFn2(String text, int selector) {
    this.selector = selector;
    this.text = text;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    switch (selector) {
      case 0: return DriveLabUiKt.SectionHeader(text,((q0.k_2)composer),((Integer)changed));
      default: return DriveLabUiKt.DriveLabApp$lambda$9$6(text,((q0.k_2)composer),((Integer)changed));
    }
  }
}
