/*
 * Maps a list index to a content type by applying the given function to the item at that index.
 */
package com.telmetix.app

class FieldActivityContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
