/*
 * Merges an incremental price update into a cached price set and returns a new cache.
 */
package com.telmetix.app.data

data class CashierPricesDelta(
    val changed: List<CashierPriceOffer>,
    val quantities: List<CashierPriceQuantity>,
    val removed: List<Long>,
) {
    /**
     * Removed ids are dropped before changed entries are added, so an id in both lists keeps its
     * new value; a null cache starts empty, and stockEpoch always replaces the old one.
     */
    fun apply(cache: CashierPriceCache?, stockEpoch: String): CashierPriceCache =
        CashierPriceCache(
            offers = (cache?.offers ?: emptyMap()).minus(removed.toSet()) + changed.associateBy { it.productId },
            quantities = (cache?.quantities ?: emptyMap()).minus(removed.toSet()) + quantities.associate { it.productId to it.saleableQuantity },
            stockEpoch = stockEpoch,
        )
}
