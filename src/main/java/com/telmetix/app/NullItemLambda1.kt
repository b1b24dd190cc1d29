package com.telmetix.app

// Default content type: items carry none.
object NullItemLambda1 : (Any?) -> Any? {
    /**
     * Returning null for every item places all items in one shared content type.
     */
    override fun invoke(item: Any?) = null
}
