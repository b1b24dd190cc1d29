package com.telmetix.app

/** Lazy-item key: applies the key function to the item at the given index. */
private class ItemKeyAt(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    /**
     * Throws if index is outside items; Compose requires keys to be unique within the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
