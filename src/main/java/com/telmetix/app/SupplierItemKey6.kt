/*
 * Converts an index to the key of its element via key.
 */
package com.telmetix.app

internal class SupplierItemKey6(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
