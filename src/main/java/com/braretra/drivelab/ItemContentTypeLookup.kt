/*
 * Turns an item-to-type function into an index-to-type lookup over a fixed list, throwing for an
 * index outside it.
 */
package com.braretra.drivelab

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(itemIndex: Int): Any? = contentType(items[itemIndex])
}
