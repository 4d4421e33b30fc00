/*
 * Maps a list index to the content type of the item at that position.
 */
package com.garnoza.shervintv

internal class ShowsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
