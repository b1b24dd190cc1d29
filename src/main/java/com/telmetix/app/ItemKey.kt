/*
 * Index lookup that returns key(items[i]) for a list position i.
 */
package com.telmetix.app

import kotlin.jvm.internal.Lambda

class ItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
