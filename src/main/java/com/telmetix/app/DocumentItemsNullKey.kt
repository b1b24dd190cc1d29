/*
 * Key function that ignores its argument and always returns null.
 */
package com.telmetix.app

private object DocumentItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? {
        return null
    }
}
