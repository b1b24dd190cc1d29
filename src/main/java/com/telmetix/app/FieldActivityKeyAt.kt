/*
 * Maps a list index to a key by applying the given key function to the item at that index.
 */
package com.telmetix.app

class FieldActivityKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
