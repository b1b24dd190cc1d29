/*
 * A content-type function that returns null for any item.
 */
package com.telmetix.app

private object OfflineBusinessChoiceNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
