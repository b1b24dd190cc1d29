/*
 * Turns a per-item key function into one that looks items up by index.
 */
package com.telmetix.app

class ItemKeyLambda (
	private val key: (Any?) -> Any?,
	private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
