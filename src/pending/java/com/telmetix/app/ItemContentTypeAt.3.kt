package com.telmetix.app

/** Lazy-item content type: applies the content-type function to the item at the given index. */
private class ItemContentTypeAt(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    /**
     * Throws if index is outside items; items sharing a type can reuse compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
