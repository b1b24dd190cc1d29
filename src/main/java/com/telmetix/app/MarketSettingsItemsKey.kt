/*
 * Turns an index into the key that key gives for that item.
 */
package com.telmetix.app

@Suppress("UNUSED_VARIABLE")
class MarketSettingsItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
