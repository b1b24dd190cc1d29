package com.telmetix.app

// Default content type for lazy items: none.
internal object ServiceTicketItemsDefault13 : (Any?) -> Nothing? {
    /**
     * Returns null for any item, so every item has the same content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
