/*
 * Adapts a two-argument callback to the drag handler onDrag. invoke casts change to a2.z_2 and
 * dragAmount to m1.b_2, then passes them after the four values captured at construction.
 */
package com.braretra.drivelab;

import e1.t_2;

import q0.z0_2;

public final class DragModifierFn2 implements z4.e_2 {
  public final t_2 owner;

  public final String key;

  public final z0_2 state;

  public final q0.x0_2 scope;

  public DragModifierFn2(t_2 owner, String key, z0_2 state, q0.x0_2 scope) {
    this.owner = owner;
    this.key = key;
    this.state = state;
    this.scope = scope;
  }

  @Override
  public final Object invoke(Object change, Object dragAmount) {
    return DriveLabUiKt$DashboardSectionList$3$1$dragModifier$1$1.onDrag(owner,key,state,scope,((a2.z_2)change),((m1.b_2)dragAmount));
  }
}
