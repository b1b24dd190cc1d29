/*
 * Turns a list index into the key computed for items[index].
 */
package com.telmetix.app

internal class ServiceSmsItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
