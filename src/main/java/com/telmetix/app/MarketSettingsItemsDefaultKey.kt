/*
 * Returns null for every item, so no item gets a key.
 */
package com.telmetix.app

@Suppress("UNUSED_VARIABLE")
object MarketSettingsItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
