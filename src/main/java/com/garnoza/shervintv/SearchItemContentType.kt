/*
 * Turns a per-item content-type function into an index-based one by reading items[index].
 */
package com.garnoza.shervintv

internal class SearchItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
