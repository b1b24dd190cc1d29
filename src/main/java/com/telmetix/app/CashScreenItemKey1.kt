/*
 * Wraps a per-item key function so it takes list indices instead.
 */
package com.telmetix.app

class CashScreenItemKey1(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return key.invoke(items[p1])
    }
}
