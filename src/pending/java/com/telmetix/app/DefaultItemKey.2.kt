package com.telmetix.app

// No explicit key, so items are keyed by position
internal object DefaultItemKey : Function1<Any?, Any?> {
    /**
     * Because every key is position-based, reordering rows moves remembered item state with the
     * position.
     */
    override fun invoke(value: Any?): Any? = null
}
