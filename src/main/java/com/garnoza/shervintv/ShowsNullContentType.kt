package com.garnoza.shervintv

/**
 * Content type function that ignores its argument and always returns null.
 */
internal object ShowsNullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
