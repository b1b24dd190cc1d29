/*
 * Pairs one product option with a quantity that defaults to one.
 */
package com.telmetix.app

import com.telmetix.app.data.CashierOption

internal data class CashierRow(val product: CashierOption, val quantity: Int = 1)
