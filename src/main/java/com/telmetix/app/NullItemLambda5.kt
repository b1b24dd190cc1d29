package com.telmetix.app

// Default content type: items carry none.
object NullItemLambda5 : (Any?) -> Any? {
    /**
     * Null for every item, so all items are treated as one content type.
     */
    override fun invoke(item: Any?) = null
}
