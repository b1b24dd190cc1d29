/*
 * Returns a price line's key from its state, typed as Any.
 */
package com.telmetix.app

internal object PriceListFormLineKey : (PriceLineState) -> Any {
    override fun invoke(
        it: PriceLineState,
    ): Any = it.key
}
