/*
 * Index lookup: invoke(i) applies contentType to items[i], and throws when i is out of range.
 */
package com.telmetix.app

import kotlin.jvm.internal.Lambda

class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
