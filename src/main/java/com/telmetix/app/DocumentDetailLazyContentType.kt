/*
 * Turns an index into the content type of items[index] via the supplied lambda.
 */
package com.telmetix.app

internal class DocumentDetailLazyContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<*>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = contentType(items[index])
}
