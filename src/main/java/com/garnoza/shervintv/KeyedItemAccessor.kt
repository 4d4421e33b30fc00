/*
 * Maps an index to a key computed from its item alone.
 */
package com.garnoza.shervintv

class KeyedItemAccessor(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
