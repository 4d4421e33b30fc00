/*
 * Maps a list index to the key of the item at that position.
 */
package com.garnoza.shervintv

internal class ShowsKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
