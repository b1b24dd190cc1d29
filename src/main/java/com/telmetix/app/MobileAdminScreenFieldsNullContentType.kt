/*
 * A content-type function that returns null for every item passed.
 */
package com.telmetix.app

private object MobileAdminScreenFieldsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
