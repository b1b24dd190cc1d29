/*
 * Turns a per-item key function into an index-based lookup for rows.
 */
package com.telmetix.app

private fun rowKeyAt(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { i -> key(items[i]) }
