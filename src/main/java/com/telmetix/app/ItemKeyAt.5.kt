package com.telmetix.app

/**
 * Key of items[i]; an out-of-range index throws.
 */
private fun itemKeyAt(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { i -> key(items[i]) }
