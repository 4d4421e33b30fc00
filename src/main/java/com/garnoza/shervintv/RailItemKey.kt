/*
 * Index-based key: applies key to the item at that index.
 */
package com.garnoza.shervintv

internal class RailItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
