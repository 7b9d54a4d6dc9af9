/*
 * Acts as a no-argument factory whose kind, fixed at construction, picks one of thirty branches.
 * Many kinds delegate to a state-creating function in LicenseUiKt, RaceLinkUiKt,
 * StartupUpdateNoticeKt, TrackLabUiKt or UpdateUiKt. Others build a fresh object or return a
 * static value. Several kinds only touch another class's static field and then return null or a
 * fixed Boolean, and one kind always throws. invoke returns a plain Object, so callers must pair
 * each instance with the kind whose result type they expect.
 */
package com.braretra.drivelab;

import d1.h_2;

import java.util.LinkedHashMap;

import n0.a0_2;

import q0.t_2;

public final class StateSupplier implements z4.a_2 {
    /**
     * Values 0 to 28 select explicit cases; every other value, negative ones included, takes the
     * default branch.
     */
    public final int kind;

    public StateSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Some branches only read a static field, which makes sure its class is initialized.
        q0.p2_2 value;
        switch (this.kind) {
            // Kinds 0 to 10 hand off to the named create function and return whatever it produces.
            case 0:
                return LicenseUiKt.createLicenseKeyState();
            case 1:
                return LicenseUiKt.createLicenseStatusState();
            case 2:
                return LicenseUiKt.createLicenseErrorState();
            case 3:
                return LicenseUiKt.createLicenseDialogState();
            case 4:
                return RaceLinkUiKt.createRoomCodeState();
            case 5:
                return RaceLinkUiKt.createDriverNameState();
            case 6:
                return RaceLinkUiKt.createJoinDialogState();
            case 7:
                return RaceLinkUiKt.createRaceLinkErrorState();
            case 8:
                return StartupUpdateNoticeKt.createNoticeVisibleState();
            case 9:
                return TrackLabUiKt.createTrackLabState();
            case 10:
                return UpdateUiKt.createUpdateDialogState();
            case 11:
                // A new d1.e_2 around a new empty LinkedHashMap is built on each call, so results
                // of separate calls share no map.
                return new d1.e_2(new LinkedHashMap());
            case 12:
                // Kinds 12, 13, 14, 16 and 18 read a static field into a local and then return
                // null, so a caller gets no value from them.
                value = h_2.a;
                return null;
            case 13:
                value = f1.f_2.a;
                return null;
            case 14:
                value = f1.h_2.a;
                return null;
            case 15:
                // Kind 15 never returns; every call throws IllegalStateException with this fixed
                // message.
                throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            case 16:
                t_2 ownerLocal = h0.g_2.a;
                return null;
            case 17:
                // The static read of h5.g0_2.a comes before the return, and the value returned is
                // the current content of the static field o5.d_2.f rather than a new object.
                o5.e_2 context = h5.g0_2.a;
                return o5.d_2.f;
            case 18:
                t_2 providerLocal = l0.k0_2.a;
                return null;
            case 19:
                return l0.k_2.a;
            case 20:
                // Kinds 20 and 27 likewise read a float static field first and then return a
                // separate static value.
                float dimension = n0.j_2.a;
                return n0.i0_2.a;
            case 21:
                // The forty-seven locals copy static longs from p0.e_2 in a fixed order, but the
                // constructor call below does not follow that numbering, so the meaning of each
                // slot must be traced by argument position.
                long color1 = p0.e_2.z;
                long color2 = p0.e_2.j;
                long color3 = p0.e_2.A;
                long color4 = p0.e_2.k;
                long color5 = p0.e_2.e;
                long color6 = p0.e_2.E;
                long color7 = p0.e_2.n;
                long color8 = p0.e_2.F;
                long color9 = p0.e_2.o;
                long color10 = p0.e_2.R;
                long color11 = p0.e_2.t;
                long color12 = p0.e_2.S;
                long color13 = p0.e_2.u;
                long color14 = p0.e_2.a;
                long color15 = p0.e_2.g;
                long color16 = p0.e_2.I;
                long color17 = p0.e_2.r;
                long color18 = p0.e_2.Q;
                long color19 = p0.e_2.s;
                long color20 = p0.e_2.f;
                long color21 = p0.e_2.d;
                long color22 = p0.e_2.b;
                long color23 = p0.e_2.h;
                long color24 = p0.e_2.c;
                long color25 = p0.e_2.i;
                long color26 = p0.e_2.x;
                long color27 = p0.e_2.y;
                long color28 = p0.e_2.D;
                long color29 = p0.e_2.J;
                long color30 = p0.e_2.K;
                long color31 = p0.e_2.L;
                long color32 = p0.e_2.M;
                long color33 = p0.e_2.N;
                long color34 = p0.e_2.O;
                long color35 = p0.e_2.P;
                long color36 = p0.e_2.B;
                long color37 = p0.e_2.C;
                long color38 = p0.e_2.l;
                long color39 = p0.e_2.m;
                long color40 = p0.e_2.G;
                long color41 = p0.e_2.H;
                long color42 = p0.e_2.p;
                long color43 = p0.e_2.q;
                long color44 = p0.e_2.T;
                long color45 = p0.e_2.U;
                long color46 = p0.e_2.v;
                long color47 = p0.e_2.w;
                // Takes forty-eight arguments. color1 fills both the first and the twentieth slot,
                // and color35 comes right after color29, ahead of color30. Swapping any two
                // changes which value lands in which slot.
                return new a0_2(color1, color2, color3, color4, color5, color6, color7, color8, color9, color10, color11, color12, color13, color14, color15, color16, color17, color18, color19, color1, color20, color21, color22, color23, color24, color25, color26, color27, color28, color29, color35, color30, color31, color32, color33, color34, color36, color37, color38, color39, color40, color41, color42, color43, color44, color45, color46, color47);
            case 22:
                value = n0.b0_2.a;
                // Kinds 22, 23 and 25 read a static field and then return a constant Boolean: TRUE
                // for 22 and 23, FALSE for 25.
                return Boolean.TRUE;
            case 23:
                e2.k_2 key = n0.r0_2.a;
                return Boolean.TRUE;
            case 24:
                // Kinds 24 and 28 and the default branch build a new object on each call.
                return new d3.f_2(48);
            case 25:
                value = n0.s0_2.a;
                return Boolean.FALSE;
            case 26:
                return n0.w0_2.a;
            case 27:
                float spacing = n0.j1_2.a;
                return n0.j0_2.a;
            case 28:
                return new n0.c2();
            // Reached by kind 29 and by any value outside 0 to 28.
            default:
                return new n0.o2_2();
        }
    }
}
