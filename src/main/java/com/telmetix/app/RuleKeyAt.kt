/*
 * Turns a per-item key function into an index-based lookup for rules.
 */
package com.telmetix.app

private fun ruleKeyAt(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { i -> key(items[i]) }
