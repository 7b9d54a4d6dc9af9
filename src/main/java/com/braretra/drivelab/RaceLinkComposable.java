/*
 * Packs the arguments of four different calls into one class: the race-link room panel plus the
 * calls n0.z_2.b, n0.j3_2.d and p.f_2.c. Each constructor fixes kind and stores its values in the
 * shared generic fields. invoke casts those fields back to the types that kind's constructor
 * received. Because the fields carry a different meaning for each kind, kind and field contents
 * must stay in step.
 */
package com.braretra.drivelab;

import java.util.List;

import n0.l3_2;

import z4.h_2;

public final class RaceLinkComposable implements z4.e_2 {
    /**
     * Holds the room for kind 0, a q2.a_2 for kind 1, a g1.p_2 for kind 2 and a p.c_2 for kind 3.
     */
    public final Object primary;
    /**
     * Holds the list for kind 0, a g1.p_2 for kinds 1 and 3, and an l3_2 for kind 2.
     */
    public final Object secondary;
    /**
     * Holds a String for kinds 0 and 3, an n0.v_2 for kind 1 and an r.j_2 for kind 2.
     */
    public final Object content;
    public final boolean flag;
    /**
     * Callback and handler take one type pair per kind: z4.c_2 and h_2 for kind 0, p1.h_2 for kind
     * 1, a1.k_2 for kind 2, and z4.f_2 and z4.a_2 for kind 3.
     */
    public final Object callback;
    public final Object handler;
    /**
     * Passed raw to the kind 0 function, but ORed with 1 and passed through q0.q_2.D for the other
     * kinds.
     */
    public final int flags;
    public final int kind;

    public RaceLinkComposable(RaceLinkRoom room, List list, String text, boolean flag, z4.c_2 callback, h_2 handler, int flags) {
        this.kind = 0;
        this.primary = room;
        this.secondary = list;
        this.content = text;
        this.flag = flag;
        this.callback = callback;
        this.handler = handler;
        this.flags = flags;
    }

    public RaceLinkComposable(g1.p_2 modifier, l3_2 state, boolean flag, r.j_2 interactionSource, a1.k_2 callback, a1.k_2 handler, int flags) {
        this.kind = 2;
        this.primary = modifier;
        this.secondary = state;
        this.flag = flag;
        this.content = interactionSource;
        this.callback = callback;
        this.handler = handler;
        this.flags = flags;
    }

    public RaceLinkComposable(boolean flag, q2.a_2 state, g1.p_2 modifier, n0.v_2 colors, p1.h_2 callback, p1.h_2 handler, int flags) {
        this.kind = 1;
        this.flag = flag;
        this.primary = state;
        this.secondary = modifier;
        this.content = colors;
        this.callback = callback;
        this.handler = handler;
        this.flags = flags;
    }

    public RaceLinkComposable(String text, boolean flag, p.c_2 state, g1.p_2 modifier, z4.f_2 callback, z4.a_2 handler, int flags) {
        this.kind = 3;
        this.content = text;
        this.flag = flag;
        this.primary = state;
        this.secondary = modifier;
        this.callback = callback;
        this.handler = handler;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return RaceLinkUiKt.raceLinkRoomPanel((RaceLinkRoom) this.primary, (List) this.secondary, (String) this.content, this.flag, (z4.c_2) this.callback, (h_2) this.handler, this.flags, (q0.k_2) composer, (Integer) changed);
            case 1:
                // Kinds 1 to 3 use the stored flags in place of the changed argument, and return
                // n4.o_2.a because the called function's result is not handed back.
                n0.z_2.b(this.flag, (q2.a_2) this.primary, (g1.p_2) this.secondary, (n0.v_2) this.content, (p1.h_2) this.callback, (p1.h_2) this.handler, (q0.k_2) composer, q0.q_2.D(this.flags | 1));
                return n4.o_2.a;
            case 2:
                n0.j3_2.d((g1.p_2) this.primary, (l3_2) this.secondary, this.flag, (r.j_2) this.content, (a1.k_2) this.callback, (a1.k_2) this.handler, (q0.k_2) composer, q0.q_2.D(this.flags | 1));
                return n4.o_2.a;
            // Only kind 3 reaches this branch, since no constructor sets a kind above 3.
            default:
                p.f_2.c((String) this.content, this.flag, (p.c_2) this.primary, (g1.p_2) this.secondary, (z4.f_2) this.callback, (z4.a_2) this.handler, (q0.k_2) composer, q0.q_2.D(this.flags | 1));
                return n4.o_2.a;
        }
    }
}
