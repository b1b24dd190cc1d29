/*
 * Turns a per-item key function into a per-index one via items[index].
 */
package com.telmetix.app

internal class ServiceTicketItemsKey18(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
