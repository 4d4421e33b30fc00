package com.garnoza.shervintv

/**
 * Key function that ignores its argument and always returns null.
 */
internal object ShowsNullKey : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
