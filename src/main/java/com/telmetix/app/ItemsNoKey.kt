/*
 * Function that returns null for every item, whatever is passed in.
 */
package com.telmetix.app

object ItemsNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
