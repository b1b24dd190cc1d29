/*
 * An item key function that returns null for any item.
 */
package com.telmetix.app

object PrintDesignItemDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
