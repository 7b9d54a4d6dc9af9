/*
 * Holds the arguments of one of two composable calls so invoke(composer, changed) can replay them.
 * The generic fields first to fourth change meaning by variant. In variant 0 they hold a page, a
 * page list and two callbacks. In variant 1 they hold a click callback, a shape, colors and
 * padding. Each constructor fixes its own variant, so the casts in invoke() line up with what that
 * constructor stored.
 */
package com.braretra.drivelab;

import java.util.List;

import n1.l0_2;

public final class DashboardDialogLambda implements z4.e_2 {
    // Selects which composable invoke() forwards to.
    public final int variant;
    public final Object first;
    public final Object second;
    public final boolean flag;
    public final Object third;
    public final g1.p_2 modifier;
    public final Object fourth;
    public final z4.f_2 content;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * Fixes variant 0: first is the current page, second the page list, and third and fourth the
     * two z4.c_2 callbacks.
     */
    public DashboardDialogLambda(DashboardPage dashboardPage, List pages, boolean flag, z4.c_2 onSelect, g1.p_2 modifier, z4.c_2 onChange, z4.f_2 content, int changedFlags, int defaultFlags) {
        this.variant = 0;
        this.first = dashboardPage;
        this.second = pages;
        this.flag = flag;
        this.third = onSelect;
        this.modifier = modifier;
        this.fourth = onChange;
        this.content = content;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.variant) {
            case 0:
                return DriveLabUiKt.dashboardPageSelector((DashboardPage) this.first, (List) this.second, this.flag, (z4.c_2) this.third, this.modifier, (z4.c_2) this.fourth, this.content, this.changedFlags, this.defaultFlags, (q0.k_2) composer, (Integer) changed);
            default:
                // Unlike variant 0, this branch hands q0.q_2.D(changedFlags | 1) to n0.k_2.g and
                // returns n4.o_2.a instead of the callee's result.
                n0.k_2.g((z4.a_2) this.first, this.modifier, this.flag, (l0_2) this.second, (n0.l_2) this.third, (t.y0_2) this.fourth, this.content, (q0.k_2) composer, q0.q_2.D(this.changedFlags | 1), this.defaultFlags);
                return n4.o_2.a;
        }
    }

    /**
     * Fixes variant 1. The order onClick, modifier, flag, shape, colors, padding, content matches
     * how invoke() unpacks the fields for n0.k_2.g.
     */
    public DashboardDialogLambda(z4.a_2 onClick, g1.p_2 modifier, boolean flag, l0_2 shape, n0.l_2 colors, t.y0_2 padding, z4.f_2 content, int changedFlags, int defaultFlags) {
        this.variant = 1;
        this.first = onClick;
        this.modifier = modifier;
        this.flag = flag;
        this.second = shape;
        this.third = colors;
        this.fourth = padding;
        this.content = content;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }
}
