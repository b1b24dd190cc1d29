package com.telmetix.app

/**
 * Search text plus paging; data equality makes identical requests compare equal.
 */
data class InventorySearch(val query: String, val page: Int, val size: Int)
