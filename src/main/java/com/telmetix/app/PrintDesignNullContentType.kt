/*
 * Function object that ignores its item and always returns null.
 */
package com.telmetix.app

internal object PrintDesignNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
