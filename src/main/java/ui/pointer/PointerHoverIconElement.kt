/*
 * Builds a node from the fixed value a2.y_2.b and false, and on update writes that value into an
 * existing node. Every instance counts as equal, with one constant hash.
 */
package ui.pointer

/**
 * Modifier element that always installs the same hover icon and never overrides descendants.
 */
public class PointerHoverIconElement : g2.y0_2() {
    override fun f(): g1.o_2 = a2.u_2(
        a2.y_2.b,
        null
    )

    /**
     * The write is skipped when s already holds the value, so N0 runs only after a real change,
     * and only while t is true.
     */
    override fun g(node: g1.o_2) {
        val hoverNode: a2.j_2 = node as a2.u_2
        val icon = a2.y_2.b
        if (hoverNode.s != icon) {
            hoverNode.s = icon
            if (hoverNode.t) hoverNode.N0()
        }
    }

    override fun hashCode(): Int {
        // The result is always 31 * 1008 + false.hashCode(): 31248 + 1237 = 32485.
        var result: Int = 1008
        result = 31 * result + (false.hashCode())
        return result
    }

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is PointerHoverIconElement -> false
        !a2.y_2.b.equals(a2.y_2.b) -> false
        else -> true
    }

    override fun toString(): String = "PointerHoverIconModifierElement(" +
            "icon=${a2.y_2.b}, " +
            "overrideDescendants=false)"
}
