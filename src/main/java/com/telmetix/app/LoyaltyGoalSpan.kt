package com.telmetix.app

// Standaard content-type voor doelitems: altijd null
internal object LoyaltyGoalSpan : Function1<Any?, Any?> {
    /**
     * Both paths return null, so every goal item gets the same content type.
     */
    override fun invoke(itemContent: Any?): Any? =
        itemContent?.let { return null }
}
