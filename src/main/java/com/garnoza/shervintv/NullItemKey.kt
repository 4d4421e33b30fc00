package com.garnoza.shervintv

/**
 * A key function that ignores its item and always returns null.
 */
class NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null

    companion object {
        /**
         * JvmField exposes INSTANCE to Java as a plain static field.
         */
        @JvmField
        val INSTANCE = NullItemKey()
    }
}
