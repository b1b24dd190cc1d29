/*
 * Looks up items[index] and returns what contentType gives for that item.
 */
package com.telmetix.app

internal class ServiceTicketItemsContentType15(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
