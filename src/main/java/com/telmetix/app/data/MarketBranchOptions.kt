/*
 * Groups two id-and-name choice lists, warehouses and customers, into one immutable value.
 */
package com.telmetix.app.data

data class MarketBranchOptions(
    val warehouses: List<MarketChoice>,
    val customers: List<MarketChoice>,
)
