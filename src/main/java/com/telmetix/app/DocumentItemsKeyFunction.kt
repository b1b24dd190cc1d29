/*
 * Function1 form of the index-to-key mapping; the key function sees items.get(index).
 */
package com.telmetix.app

private class DocumentItemsKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
