package com.garnoza.shervintv

/**
 * A content type function that ignores its item and always returns null.
 */
class NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null

    companion object {
        /**
         * JvmField exposes INSTANCE to Java as a plain static field.
         */
        @JvmField
        val INSTANCE = NullItemContentType()
    }
}
