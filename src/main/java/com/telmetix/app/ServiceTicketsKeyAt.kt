package com.telmetix.app

/**
 * Adapts a per-item key function into an index-based key lookup.
 */
private class ServiceTicketsKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
