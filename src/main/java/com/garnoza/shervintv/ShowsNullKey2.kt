package com.garnoza.shervintv

/**
 * Same as ShowsNullKey: ignores its argument and always returns null.
 */
internal object ShowsNullKey2 : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
