/*
 * Turns a per-item content-type function into an index-based one for rows.
 */
package com.telmetix.app

private fun rowContentTypeAt(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { i -> contentType(items[i]) }
