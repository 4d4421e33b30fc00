/*
 * Maps an index to a key built from it and its item.
 */
package com.garnoza.shervintv

class IndexedKeyAccessor(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
