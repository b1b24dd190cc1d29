/*
 * Maps a list index to the key computed for the item at that index.
 */
package com.telmetix.app

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An out-of-range index throws before key runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

private fun itemKeyAt(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { i -> key(items[i]) }
