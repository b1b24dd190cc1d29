package com.telmetix.app

// Default content type: every item shares the same (null) type.
private object NativeQuotationsNullContentTypeD : (Any) -> Any? {
    /**
     * Ignores its argument, so the result never depends on the item.
     */
    override fun invoke(value: Any): Any? = null
}
