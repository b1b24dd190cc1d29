/*
 * Returns key(items[index]), so the key comes from the item itself.
 */
package com.telmetix.app

internal class ServiceTicketItemsKey14(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
