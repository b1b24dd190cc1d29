/*
 * Returns the content type for an index by passing items[index] to contentType.
 */
package com.telmetix.app

internal class SupplierItemContentType3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
