package com.telmetix.app

// Maps a list index to the content type of the item at that index
class ItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Index must be within items, otherwise this throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
