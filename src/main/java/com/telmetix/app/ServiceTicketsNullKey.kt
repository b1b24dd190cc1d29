package com.telmetix.app

/**
 * Key function that returns null for every item it receives.
 */
private object ServiceTicketsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
