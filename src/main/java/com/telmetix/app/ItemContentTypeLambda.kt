/*
 * Turns a per-item content-type function into one that looks items up by index.
 */
package com.telmetix.app

class ItemContentTypeLambda (
	private val contentType: (Any?) -> Any?,
	private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
