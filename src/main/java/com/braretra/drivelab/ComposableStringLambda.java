/*
 * Binds up to five stored values to one of three two-argument calls, detailRow, raceLinkPicker or
 * w.l_2.b, chosen by kind. The fields are typed loosely, so the runtime types they must hold
 * depend on kind and are checked only by the casts inside invoke.
 */
package com.braretra.drivelab;

import java.util.List;

public final class ComposableStringLambda implements z4.e_2 {
    public final Object name;
    public final int code;
    /**
     * Holds a String for kind 0, a List for kind 1 and a w.c0_2 for kind 2.
     */
    public final Object modifier;
    /**
     * Holds a String for kind 0, a z4.c_2 for kind 1 and an a1.k_2 for kind 2.
     */
    public final Object style;
    public final int flags;
    public final int kind;

    /**
     * Used with kind 0 or 1, whose branches cast name to String; the second constructor fixes kind
     * at 2.
     */
    public ComposableStringLambda(String name, Object modifier, int code, Object style, int flags, int kind) {
        this.kind = kind;
        this.name = name;
        this.modifier = modifier;
        this.code = code;
        this.style = style;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return DriveLabUiKt.detailRow((String) this.name, (String) this.modifier, this.code, (String) this.style, this.flags, (q0.k_2) composer, (Integer) changed);
            case 1:
                return RaceLinkUiKt.raceLinkPicker((String) this.name, (List) this.modifier, this.code, (z4.c_2) this.style, this.flags, (q0.k_2) composer, (Integer) changed);
            default:
                // Passes flags | 1 through q0.q_2.D in place of the incoming changed value, and
                // returns n4.o_2.a because the result of w.l_2.b is not handed back.
                w.l_2.b(this.name, this.code, (w.c0_2) this.modifier, (a1.k_2) this.style, (q0.k_2) composer, q0.q_2.D(this.flags | 1));
                return n4.o_2.a;
        }
    }

    /**
     * Accepts a name of any type because the kind 2 branch forwards name without a cast.
     */
    public ComposableStringLambda(Object name, int code, w.c0_2 modifier, a1.k_2 style, int flags) {
        this.kind = 2;
        this.name = name;
        this.code = code;
        this.modifier = modifier;
        this.style = style;
        this.flags = flags;
    }
}
