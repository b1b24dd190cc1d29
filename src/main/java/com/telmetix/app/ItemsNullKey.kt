/*
 * Key function that maps every item to null, whatever its value.
 */
package com.telmetix.app

private object ItemsNullKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
