/*
 * Function object that accepts any argument, including null, and returns null.
 */
package com.telmetix.app

object NullContentType3 : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
