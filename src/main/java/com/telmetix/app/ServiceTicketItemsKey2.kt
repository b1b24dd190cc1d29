/*
 * Maps an index to the key of the item stored at that position.
 */
package com.telmetix.app

internal class ServiceTicketItemsKey2(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
