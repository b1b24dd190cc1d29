/*
 * Derives a per-index key by passing items[index] to the key function.
 */
package com.telmetix.app

internal class ServiceTicketItemsKey10(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
