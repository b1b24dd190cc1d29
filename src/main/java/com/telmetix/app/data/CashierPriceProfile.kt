/*
 * Holds the customer, warehouse and payment method for a price request, sending along each cached
 * offer's revision, expiry and stock quantity.
 */
package com.telmetix.app.data

data class CashierPriceProfile(
    val customerId: Long,
    val warehouseId: Long,
    val paymentMethod: Int,
) {
    /**
     * A null cache yields an empty known map.
     */
    fun request(cache: CashierPriceCache?): CashierPricesRequest = CashierPricesRequest(
        customerId = customerId,
        warehouseId = warehouseId,
        paymentMethod = paymentMethod,
        known = (cache?.offers.orEmpty()).mapValues { (productId, offer) ->
            CashierKnownPrice(offer.revision, offer.validTo, cache?.quantities?.get(productId))
        },
    )
}
