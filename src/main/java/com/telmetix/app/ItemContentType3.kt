/*
 * Adapts a per-item contentType function into a lookup by index, whose result may be null.
 */
package com.telmetix.app

class ItemContentType3(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
