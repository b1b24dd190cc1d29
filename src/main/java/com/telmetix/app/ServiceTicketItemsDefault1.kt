package com.telmetix.app

// Default content type for lazy items: none.
internal object ServiceTicketItemsDefault1 : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share a single content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
