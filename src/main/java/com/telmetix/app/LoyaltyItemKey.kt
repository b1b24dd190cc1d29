package com.telmetix.app

// Sleutel van het item op de gegeven index
internal class LoyaltyItemKey(private val key: Function1<Any?, Any?>, private val items: List<*>) : Function1<Int, Any?> {
    /**
     * The index must lie inside items, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
