package com.telmetix.app

// Default content type for lazy items: none.
internal object ServiceTicketItemsDefault17 : (Any?) -> Nothing? {
    /**
     * No per-item content type: null is returned for every element.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
