package com.telmetix.app

/**
 * Looks up the item at index, then applies contentType; an out-of-range index throws.
 */
private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
