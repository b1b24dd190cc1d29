/*
 * Key function that returns null for every item it is given.
 */
package com.telmetix.app

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
