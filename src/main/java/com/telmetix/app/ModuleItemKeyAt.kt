/*
 * Maps a list index to the key of the item at that index.
 */
package com.telmetix.app

private class ModuleItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
