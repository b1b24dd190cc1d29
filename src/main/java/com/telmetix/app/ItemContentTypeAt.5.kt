package com.telmetix.app

/**
 * Content type of items[i]; i must index into items.
 */
private fun itemContentTypeAt(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { i -> contentType(items[i]) }
