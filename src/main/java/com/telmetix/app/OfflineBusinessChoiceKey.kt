/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.telmetix.app

private class OfflineBusinessChoiceKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
