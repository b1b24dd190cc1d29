/*
 * Index-based content type, computed by passing items[index] to contentType.
 */
package com.telmetix.app

internal class ServiceTicketItemsContentType19(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
