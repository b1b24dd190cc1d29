/*
 * A content-type function that ignores its item and always answers null.
 */
package com.telmetix.app

object NullContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
