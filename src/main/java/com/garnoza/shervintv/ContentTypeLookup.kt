/*
 * Maps an index to the content type of its item.
 */
package com.garnoza.shervintv

class ContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
