/*
 * Models one trade line with a fresh random UUID by default and with quantity and price held as
 * strings.
 */
package com.telmetix.app

import java.util.UUID

internal data class BranchTradeLine(
    val id: UUID = UUID.randomUUID(),
    val product: Long = 0,
    val quantity: String = "",
    val price: String = "",
    val description: String = "",
    val remark: String = "",
)
