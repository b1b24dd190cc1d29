/*
 * A content-type function that returns null for every item.
 */
package com.telmetix.app

internal object ReturnItemsDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
