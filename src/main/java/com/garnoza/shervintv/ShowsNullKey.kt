package com.garnoza.shervintv

/**
 * Key function that ignores its argument and always returns null.
 */
internal object ShowsNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
