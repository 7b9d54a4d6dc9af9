/*
 * Turns an item-to-key function into an index-to-key lookup over a fixed list.
 */
package com.braretra.drivelab

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(itemIndex: Int): Any = key(items[itemIndex])
}
