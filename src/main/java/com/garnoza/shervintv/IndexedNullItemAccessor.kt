package com.garnoza.shervintv

class IndexedNullItemAccessor(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is looked up, but items have no content type.
        items[index]
        // Valid positions always give null; an invalid one throws first.
        return null
    }
}
