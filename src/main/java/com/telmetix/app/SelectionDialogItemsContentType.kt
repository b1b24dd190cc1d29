/*
 * Gives every selection item the same null content type, so all rows share one type.
 */
package com.telmetix.app

object SelectionDialogItemsContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
