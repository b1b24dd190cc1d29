/*
 * Wraps a per-item key function so it is called with indices.
 */
package com.telmetix.app

class CashScreenItemKey3(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return key.invoke(items[p1])
    }
}
