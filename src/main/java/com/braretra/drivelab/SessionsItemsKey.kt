package com.braretra.drivelab

// Maps a list index to the key of the session item at that index.
class SessionsItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * An out-of-range index fails in items[index] before key is called.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
