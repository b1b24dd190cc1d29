/*
 * Function object that ignores its non-null argument and always returns null.
 */
package com.telmetix.app

object NullContentType1 : (Any) -> Nothing? {
    override fun invoke(value: Any): Nothing? = null
}
