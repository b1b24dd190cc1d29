package com.telmetix.app

// Content-type van het item op de gegeven index
internal class LoyaltyItemContentType(private val contentType: Function1<Any?, Any?>, private val items: List<*>) : Function1<Int, Any?> {
    /**
     * The index must lie inside items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
