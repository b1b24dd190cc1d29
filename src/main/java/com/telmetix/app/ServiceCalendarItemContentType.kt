/*
 * Adapts a per-item content-type function to a lookup by list index.
 */
package com.telmetix.app

class ServiceCalendarItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
