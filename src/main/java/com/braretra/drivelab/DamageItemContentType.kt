package com.braretra.drivelab

/**
 * Gives the content type of the item at index p1; an index outside items throws.
 */
internal class DamageItemContentType (private val contentType: (CrashIncident) -> Any?, private val items: List<CrashIncident>, ) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
    return contentType(items[p1])
}
}
