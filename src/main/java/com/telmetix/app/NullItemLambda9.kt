package com.telmetix.app

// Default content type: items carry none.
object NullItemLambda9 : (Any?) -> Any? {
    /**
     * Every item gets the null content type, so all are treated as interchangeable.
     */
    override fun invoke(item: Any?) = null
}
