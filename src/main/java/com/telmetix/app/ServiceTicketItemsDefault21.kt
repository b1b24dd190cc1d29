package com.telmetix.app

// Default content type for lazy items: none.
internal object ServiceTicketItemsDefault21 : (Any?) -> Nothing? {
    /**
     * Returns null for every item, giving them all one shared content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
