package com.telmetix.app

// Default content type: items carry none.
object NullItemLambda14 : (Any?) -> Any? {
    /**
     * A single null content type for all items in this list.
     */
    override fun invoke(item: Any?) = null
}
