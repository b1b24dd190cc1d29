/*
 * Maps an index to a key like ItemKeyAt, but the key function must return non-null.
 */
package com.telmetix.app

class ListItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
