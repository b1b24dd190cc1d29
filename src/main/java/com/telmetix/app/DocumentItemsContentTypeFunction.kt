/*
 * Function1 form of the index-to-content-type mapping; an index outside items throws
 * IndexOutOfBoundsException.
 */
package com.telmetix.app

private class DocumentItemsContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
