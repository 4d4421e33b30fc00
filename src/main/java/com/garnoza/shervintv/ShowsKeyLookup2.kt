package com.garnoza.shervintv

/**
 * Same index-to-key mapping as ShowsKeyLookup. The index must lie within items.
 */
internal class ShowsKeyLookup2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
