package com.telmetix.app

/**
 * Default lambda for list items that yields null for every item.
 */
object DefaultItemKey : Function1<Any?, Nothing?> {
    /**
     * Every item maps to null, so no item gets its own key.
     */
    override fun invoke(item: Any?): Nothing? = null
}
