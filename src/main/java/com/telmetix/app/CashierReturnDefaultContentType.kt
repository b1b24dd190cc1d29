/*
 * A function object that ignores its argument and always returns null.
 */
package com.telmetix.app

private object CashierReturnDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(output: Any?): Nothing? = null
}
