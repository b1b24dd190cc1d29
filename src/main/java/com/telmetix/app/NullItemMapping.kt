/*
 * Function object that ignores its argument and always returns null.
 */
package com.telmetix.app

object NullItemMapping : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
