/*
 * Applies contentType to items[index], turning a per-item function into a per-index one.
 */
package com.telmetix.app

internal class ServiceTicketItemsContentType11(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
