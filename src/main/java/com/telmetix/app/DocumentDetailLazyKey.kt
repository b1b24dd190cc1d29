/*
 * Turns an index into the key of items[index] via the supplied lambda.
 */
package com.telmetix.app

internal class DocumentDetailLazyKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
