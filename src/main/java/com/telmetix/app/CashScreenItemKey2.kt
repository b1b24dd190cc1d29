/*
 * Wraps a per-item key function so it accepts positions in items.
 */
package com.telmetix.app

class CashScreenItemKey2(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return key.invoke(items[p1])
    }
}
