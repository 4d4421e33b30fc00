/*
 * Maps a list index to the key computed from items[index].
 */
package com.garnoza.shervintv

internal class NavigationItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
