/*
 * A typed price line, with a Long product id and a BigDecimal unit net price kept as an exact
 * decimal.
 */
package com.telmetix.app.data

import java.math.BigDecimal

data class ContractRevisionPrice(val productId: Long, val unitNetPrice: BigDecimal)
