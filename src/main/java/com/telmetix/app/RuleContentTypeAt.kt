/*
 * Turns a per-item content-type function into an index-based one for rules.
 */
package com.telmetix.app

private fun ruleContentTypeAt(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { i -> contentType(items[i]) }
