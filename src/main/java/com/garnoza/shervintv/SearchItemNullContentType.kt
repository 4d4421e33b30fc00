package com.garnoza.shervintv

// Default content type: every item maps to null.
internal object SearchItemNullContentType : (Any?) -> Any? {
    /**
     * Returning null puts every search result under the same single content type.
     */
    override fun invoke(item: Any?): Any? = null
}
