package com.telmetix.app

// Content type for lazy list items; every item shares the same (null) type.
object AdministrativeDecisionsReceiptType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every list using it shares one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
