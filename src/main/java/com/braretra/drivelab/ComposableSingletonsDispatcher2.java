/*
 * Serves many unrelated two-argument callbacks from one class, with caseIndex, fixed at
 * construction, picking the body that invoke runs. Cases 0 to 10 pass both arguments to generated
 * text functions. Case 11 copies the non-empty saved maps out of a provider table into a shared
 * map. Cases 16 to 19 are accumulator steps, three of which single out q0.r2_2 elements, and cases
 * 25, 27 and 28 pack two fields into a two-element array for n2.i_2.c.
 */
package com.braretra.drivelab;

import java.util.Map;

import r4.h_2;

public final class ComposableSingletonsDispatcher2 implements z4.e_2 {

  public final int caseIndex;

  public ComposableSingletonsDispatcher2(int caseIndex) {
    this.caseIndex = caseIndex;
  }

  @Override
  public final Object invoke(Object first, Object second) {
    switch (this.caseIndex) {
      case 0:
        return ComposableSingletons$LicenseUiKt.licenseTitle((q0.k_2) first, (Integer) second);
      case 1:
        return ComposableSingletons$LicenseUiKt.licenseMessage((q0.k_2) first, (Integer) second);
      case 2:
        return ComposableSingletons$LicenseUiKt.licenseConfirmText((q0.k_2) first, (Integer) second);
      case 3:
        return ComposableSingletons$LicenseUiKt.licenseDismissText((q0.k_2) first, (Integer) second);
      case 4:
        return ComposableSingletons$LicenseUiKt.licenseHintText((q0.k_2) first, (Integer) second);
      case 5:
        return ComposableSingletons$RaceLinkUiKt.raceLinkDialogTitle((q0.k_2) first, (Integer) second);
      case 6:
        return ComposableSingletons$RaceLinkUiKt.leaveRoomLabel((q0.k_2) first, (Integer) second);
      case 7:
        return ComposableSingletons$RaceLinkUiKt.refreshProfileLabel((q0.k_2) first, (Integer) second);
      case 8:
        return ComposableSingletons$RaceLinkUiKt.raceLinkDialogText((q0.k_2) first, (Integer) second);
      case 9:
        return ComposableSingletons$RaceLinkUiKt.raceLinkDismissText((q0.k_2) first, (Integer) second);
      case 10:
        return ComposableSingletons$TrackLabUiKt.trackLabTitle((q0.k_2) first, (Integer) second);
      case 11:
        {
          d1.e_2 registry = (d1.e_2) second;
          Map values = registry.d;
          j.k0_2 providers = registry.e;
          Object[] keys = providers.b;
          Object[] entries = providers.c;
          long[] metadata = providers.a;
          // Walk every occupied slot of the provider table and store or drop its saved values.
          int lastGroup = metadata.length - 2;
          // A metadata array shorter than two words makes lastGroup negative, so no slot is walked
          // and only the earlier contents of values decide the result.
          if (lastGroup >= 0) {
            int group = 0;
            while (true) {
              long slots = metadata[group];
              // Each long holds eight one-byte slot markers, and a byte with its high bit clear
              // marks an occupied slot. The group is skipped only when every byte has its high bit
              // set and its low bit clear, so none of its slots can be occupied.
              if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                // Groups before lastGroup scan all 8 slots. On the last group, group - lastGroup
                // is 0 and ~0 >>> 31 is 1, so only 7 are scanned; with lastGroup 2, groups 0 and 1
                // give 8 and group 2 gives 7.
                int slotCount = 8 - (~(group - lastGroup) >>> 31);
                for (int slot = 0; slot < slotCount; slot++) {
                  // The shift at the end of each pass brings the next slot's marker into the low
                  // byte tested here.
                  if ((0xffL & slots) < 128L) {
                    int index = (group << 3) + slot;
                    Object key = keys[index];
                    Map map = ((d1.f_2) entries[index]).b();
                    // An empty saved map deletes any earlier entry for the key instead of storing
                    // an empty map.
                    if (map.isEmpty()) {
                      values.remove(key);
                    } else {
                      values.put(key, map);
                    }
                  }
                  slots >>= 8;
                }
                // Only the last group is scanned short, so a short scan ends the walk.
                if (slotCount != 8) {
                  break;
                }
              }
              if (group == lastGroup) {
                break;
              }
              group++;
            }
          }
          // Returns null rather than an empty map when nothing was saved.
          return values.isEmpty() ? null : values;
        }
      case 12:
        return second;
      case 13:
        return (Boolean) first;
      case 14:
        // Cases 14 and 15 make the same call.
        return ((h_2) first).q((r4.f_2) second);
      case 15:
        return ((h_2) first).q((r4.f_2) second);
      case 16:
        {
          int count = (Integer) first;
          return count + 1;
        }
      case 17:
        {
          Object result = first;
          r4.f_2 element = (r4.f_2) second;
          if (element instanceof q0.r2_2) {
            Integer countValue;
            if (first instanceof Integer) {
              countValue = (Integer) first;
            } else {
              countValue = null;
            }
            int count;
            if (countValue != null) {
              count = countValue;
            } else {
              count = 1;
            }
            // For a q0.r2_2 element, a count of 0 is replaced by the element itself, and any other
            // count grows by one. A non-Integer first counts as 1 and so yields 2, and other
            // elements return first unchanged.
            result = count == 0 ? element : Integer.valueOf(count + 1);
          }
          return result;
        }
      case 18:
        {
          r4.f_2 element = (r4.f_2) second;
          return element instanceof q0.r2_2 ? (q0.r2_2) element : null;
        }
      case 19:
        {
          m5.x_2 state = (m5.x_2) first;
          r4.f_2 element = (r4.f_2) second;
          // Calls f with state.a on each q0.r2_2 element, then fills the next free index d of the
          // parallel arrays: b receives n4.o_2.a and c receives the element. d must stay below
          // both lengths, or the store throws ArrayIndexOutOfBoundsException.
          if (element instanceof q0.r2_2) {
            q0.r2_2 threadElement = (q0.r2_2) element;
            threadElement.f(state.a);
            Object[] values = state.b;
            int index = state.d;
            values[index] = n4.o_2.a;
            q0.r2_2[] elements = state.c;
            state.d = index + 1;
            elements[index] = threadElement;
          }
          return state;
        }
      case 20:
        return ((e2.q0_2) first).j0((Integer) second);
      case 21:
        return ((e2.q0_2) first).i0((Integer) second);
      case 22:
        return ((e2.q0_2) first).g((Integer) second);
      case 23:
        return ((e2.q0_2) first).Z((Integer) second);
      case 24:
        return ((o.s1_2) second).a.g();
      case 25:
        {
          Object[] values = new Object[2];
          d1.b_2 scope = (d1.b_2) first;
          r2.g_2 entry = (r2.g_2) second;
          values[0] = entry.e;
          // Only the second slot goes through r2.c0_2.a with the scope; entry.e is stored as is.
          values[1] = r2.c0_2.a(entry.d, r2.c0_2.a, scope);
          return n2.i_2.c(values);
        }
      case 26:
        return ((c3.l_2) second).a;
      case 27:
        {
          Float[] values = new Float[2];
          c3.p_2 pair = (c3.p_2) second;
          values[0] = pair.a;
          values[1] = pair.b_3;
          return n2.i_2.c(values);
        }
      case 28:
        {
          Object[] values = new Object[2];
          d1.b_2 scope = (d1.b_2) first;
          c3.q_2 pair = (c3.q_2) second;
          long firstValue = pair.a;
          d3.o_2 firstUnit = new d3.o_2(firstValue);
          r2.b0_2 saver = r2.c0_2.v;
          // Both longs are wrapped in d3.o_2 and converted with the same saver and scope, keeping
          // field a at index 0 and field b at index 1.
          values[0] = r2.c0_2.a(firstUnit, saver, scope);
          long secondValue = pair.b;
          values[1] = r2.c0_2.a(new d3.o_2(secondValue), saver, scope);
          return n2.i_2.c(values);
        }
      default:
        return ((v2.k_2) second).d;
    }
  }
}
