package app.compose

/**
 * Snapshots newest first from head, linked through e; totalLength sums the text lengths added.
 */
class TextHistory {
    var head: u2_2? = null

    var timestamp: Long? = null

    var pending: Boolean = false
    var tail: u2_2? = null

    var totalLength: Int = 0

    fun append(value: w2.w_2) {
        // if there are no changes, don't record it
        val annotatedString = value.a
        // pending is cleared on every append, even when nothing is recorded.
        if (pending) {
            pending = false
        }

        if (value == head?.f) {
            // unchanged value, nothing to record
        } else if (annotatedString.e == head?.let { (it.f as w2.w_2).a.e }) {
            // same text: only the latest entry's value is replaced
            head?.f = value
        } else {
            // new text
            head = u2_2(0, head, value)
            // A new entry clears tail.
            tail = null

            totalLength += annotatedString.e.length

            // trim history list
            if (totalLength > 100000) {

                // Walks to the second-to-last node and cuts its link, so one oldest entry goes per
                // append; with A, B, C it stops at B and drops C.
                var current: u2_2? = head

                while ((current?.e as u2_2?)?.e != null) {
                    current = current?.e as u2_2?
                }

                current?.e = null
            }
        }
    }

}
