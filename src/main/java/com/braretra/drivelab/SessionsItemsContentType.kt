package com.braretra.drivelab

// Maps a list index to the content type of the session item at that index.
class SessionsItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Same lookup as SessionsItemsKey; an out-of-range index fails before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
