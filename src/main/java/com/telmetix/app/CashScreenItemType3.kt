/*
 * Wraps a per-item content-type function so it is called by index into items.
 */
package com.telmetix.app

class CashScreenItemType3(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items[p1])
    }
}
