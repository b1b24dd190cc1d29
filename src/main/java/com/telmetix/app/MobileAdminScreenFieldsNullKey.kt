/*
 * A key function that ignores its item and always returns null.
 */
package com.telmetix.app

private object MobileAdminScreenFieldsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
