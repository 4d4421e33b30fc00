package com.garnoza.shervintv

// Default content type: every item maps to null.
internal object RailItemNullContentType : (Any?) -> Any? {
    /**
     * Returning null puts every rail item under the same single content type.
     */
    override fun invoke(item: Any?): Any? = null
}
