package com.telmetix.app

// Maps a list index to the key of the item at that index
class ItemsKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * Index must be within items, otherwise this throws.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
