/*
 * Wraps a per-item content-type function so it takes a position in items.
 */
package com.telmetix.app

class CashScreenItemType2(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items[p1])
    }
}
