/*
 * Maps every item to a null key, ignoring the item itself.
 */
package com.telmetix.app

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(nothing: Any?): Any? = null
}
