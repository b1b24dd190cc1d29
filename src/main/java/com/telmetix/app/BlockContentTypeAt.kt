package com.telmetix.app

/** Lazy-item content type: applies the content-type function to the block at the given index. */
private class BlockContentTypeAt(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    /**
     * Throws if index is outside items; blocks sharing a type can reuse compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
