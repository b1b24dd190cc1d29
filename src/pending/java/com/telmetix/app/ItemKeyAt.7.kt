/*
 * Turns a per-item key function into a lookup by list position.
 */
package com.telmetix.app

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
