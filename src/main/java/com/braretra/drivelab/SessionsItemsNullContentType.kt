package com.braretra.drivelab

// Default content type for session list items: every item reports null.
object SessionsItemsNullContentType : (Any?) -> Any? {
    /**
     * Ignores the item entirely, so items of any type are accepted.
     */
    override fun invoke(item: Any?): Any? = null
}
