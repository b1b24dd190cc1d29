/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.telmetix.app

internal class ItemKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
