/*
 * Holds a set-aside basket: its rows, optional customer, warehouse, register and payment values.
 */
package com.telmetix.app

import com.telmetix.app.data.CashierOption

internal data class CashierParkedBasket(val rows: List<CashierRow>, val customer: CashierOption?, val warehouse: Long, val register: Long, val payment: Int)
