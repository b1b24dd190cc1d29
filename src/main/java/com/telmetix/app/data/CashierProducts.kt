/*
 * Holds a list of cashier product options and a flag telling whether more exist.
 */
package com.telmetix.app.data

data class CashierProducts(
    val products: List<CashierOption>,
    val hasMore: Boolean,
)
