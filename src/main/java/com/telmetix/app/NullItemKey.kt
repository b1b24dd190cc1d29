/*
 * A key function that ignores its item and always returns null.
 */
package com.telmetix.app

object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}

private val nullItemKey: (Any?) -> Any? = { null }
