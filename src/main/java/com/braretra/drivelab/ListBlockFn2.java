/*
 * Binds the items list, the callback and the start and end ints to one of two SessionTraceChart
 * functions. They are passed unchanged along with the cast composer and changed arguments.
 * Selector 0 picks the first function and any other value the second.
 */
package com.braretra.drivelab;

import java.util.List;

public final class ListBlockFn2 implements z4.e_2 {
  public final int selector;

  public final List items;

  public final g1.p_2 callback;

  public final int start;

  public final int end;

  public ListBlockFn2(List items, g1.p_2 callback, int start, int end, int selector) {
    this.selector = selector;
    this.items = items;
    this.callback = callback;
    this.start = start;
    this.end = end;
  }

  @Override
  public final Object invoke(Object composer, Object changed) {
    switch (selector) {
      case 0: return UiComponentsKt.SessionTraceChart$lambda$5(items,callback,start,end,((q0.k_2)composer),((Integer)changed));
      default: return UiComponentsKt.SessionTraceChart$lambda$6(items,callback,start,end,((q0.k_2)composer),((Integer)changed));
    }
  }
}
