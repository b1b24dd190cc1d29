/*
 * Turns an index into the content type of the item at that index.
 */
package com.telmetix.app

@Suppress("UNUSED_VARIABLE")
class MarketSettingsItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
