/*
 * Bundles seven three-argument callbacks in one class and picks one by variant. Variants 0–2
 * forward straight to ComposableSingletons functions, casting each argument to the type that
 * target expects. Variants 3–5 measure the second argument against the a field of the third and
 * report a layout through the first. Any other variant runs an inline block that first settles a
 * changed mask and then decides whether to emit its content.
 */
package com.braretra.drivelab;

import app.compose.a1_2;

import e2.t0_2;

import o4.t_2;

import t.g1_2;

public final class ComposableSingletonsLambda implements z4.f_2 {
    // Selects which block invoke() runs.
    public final int variant;

    public ComposableSingletonsLambda(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        switch (this.variant) {
            case 0:
                return ComposableSingletons$TrackLabUiKt.howItWorksItem((v.c_2) first, (q0.k_2) second, (Integer) third);
            case 1:
                return ComposableSingletons$TrackLabUiKt.recordNewCourseButton((g1_2) first, (q0.k_2) second, (Integer) third);
            case 2:
                return ComposableSingletons$UpdateUiKt.checkNowButton((g1_2) first, (q0.k_2) second, (Integer) third);
            case 3: {
                t0_2 scope = (t0_2) first;
                // Measures with the incoming constraint value unchanged and reports the
                // placeable's own d and e, so this layout takes exactly the measured size.
                e2.e1_2 placeable = ((e2.q0_2) second).d(((d3.a_2) third).a);
                return scope.I(placeable.d, placeable.e, t_2.d, new h5.p_2(26), new a1_2(placeable, 3));
            }
            case 4: {
                // The layout is reported 2 * inset narrower than the measured content.
                t0_2 scope = (t0_2) first;
                e2.q0_2 measurable = (e2.q0_2) second;
                d3.a_2 constraints = (d3.a_2) third;
                int inset = scope.U(o0.b_2.a);
                // The constraint helper receives 2 * inset before measuring. With an inset of 8
                // and a placeable.d of 100, the reported value on the next line is 84.
                e2.e1_2 placeable = measurable.d(d3.b_2.i(inset * 2, 0, constraints.a));
                return scope.D(placeable.d - (inset * 2), placeable.e, t_2.d, new o0.a_2(inset, 1, placeable));
            }
            case 5: {
                // The layout is reported 2 * inset shorter than the measured content.
                t0_2 scope = (t0_2) first;
                e2.q0_2 measurable = (e2.q0_2) second;
                d3.a_2 constraints = (d3.a_2) third;
                int inset = scope.U(o0.b_2.b);
                // Mirrors case 4 on the other axis: 2 * inset goes in the second position and is
                // subtracted from placeable.e, not placeable.d.
                e2.e1_2 placeable = measurable.d(d3.b_2.i(0, inset * 2, constraints.a));
                return scope.D(placeable.d, placeable.e - (inset * 2), t_2.d, new o0.a_2(inset, 0, placeable));
            }
            default: {
                p.c_2 scope = (p.c_2) first;
                q0.k_2 composer = (q0.k_2) second;
                int changed = (Integer) third;
                // When bits 2 and 4 (mask 6) are both clear, the mask is filled in from g(scope):
                // 4 if it returns true, 2 otherwise, so the check below sees a settled value.
                if ((changed & 6) == 0) {
                    changed |= ((q0.f0_2) composer).g(scope) ? 4 : 2;
                }
                // shouldRun is false only when bits 0x10 and 0x2 are set and bit 0x1 is clear. For
                // example, changed 18 gives false, while 19 or 6 give true.
                boolean shouldRun = (changed & 0x13) != 18;
                q0.f0_2 composerImpl = (q0.f0_2) composer;
                if (composerImpl.T(changed & 1, shouldRun)) {
                    t.n_2.a(o.m_2.c(t.j1_2.e(t.j1_2.c(t.b_2.s(g1.m_2.a, 0.0F, p.e_2.l, 1), 1.0F), p.e_2.k), scope.c, n1.y_2.b), composer, 0);
                } else {
                    // When T returns false, the content call is skipped and W() runs instead.
                    composerImpl.W();
                }
                // Returns n4.o_2.a whichever branch ran.
                return n4.o_2.a;
            }
        }
    }
}
