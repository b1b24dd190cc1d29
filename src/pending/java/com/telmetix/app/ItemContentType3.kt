/*
 * Adapts a per-item contentType function into a lookup by index with a non-null result.
 */
package com.telmetix.app

class ItemContentType3(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
