/*
 * Returns the key for the item at an index; out-of-range indexes throw.
 */
package com.telmetix.app

class ItemKey2(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
