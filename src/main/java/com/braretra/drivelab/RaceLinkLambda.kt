/*
 * A no-argument function object over six untyped values. Kind 0 passes them to handleMessage. Any
 * other kind copies them into a d1.b_2 target and, if the target's group or label changed, drops
 * its current i entry.
 */
package com.braretra.drivelab

import q0.x0_2
import q0.z0_2
import z4.h_2

class RaceLinkLambda(val primary: Any?, val secondary: Any?, val holder: Any?, val text: Any?, val extra: Any?, val args: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> handleMessage(
                primary as com.braretra.drivelab.TrackCourse,
                secondary as h_2,
                holder as z0_2,
                text as x0_2,
                extra as x0_2,
                args as x0_2,
            )
            else -> {
                val target = primary as d1.b_2
                val source = secondary as d1.j_2
                val group = holder as d1.f_2
                val label = text as String
                val argValues = args as Array<Any?>
                var updated = false
                // The group is compared by identity and the label by equality; for example, the
                // same group with label "A" becoming "B" still sets updated.
                if (target.e !== group) {
                    target.e = group
                    updated = true
                }
                if (target.f != label) {
                    target.f = label
                    updated = true
                }
                // The d, g and h fields are overwritten on every call, whether or not anything
                // changed.
                target.d = source
                target.g = extra
                target.h = argValues
                // Drop the current entry when the group or label changed.
                target.i?.let { previous ->
                    if (updated) {
                        // Calls r on the old entry before clearing i, then calls a on the target;
                        // when i is already null, neither is called.
                        previous.r()
                        target.i = null
                        target.a()
                    }
                }
                Unit
            }
        }
    }
}
