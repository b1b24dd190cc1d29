package com.telmetix.app

// Standaard content-type voor klantitems: altijd null
internal object LoyaltyCustomerSpan : Function1<Any?, Any?> {
    /**
     * Returns null for null and non-null input alike, through the early return.
     */
    override fun invoke(itemContent: Any?): Any? =
        itemContent?.let { return null }
}
