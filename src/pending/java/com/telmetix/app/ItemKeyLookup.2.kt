/*
 * Adapts an item key function to index lookup: item at index, then key.
 */
package com.telmetix.app

private class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
