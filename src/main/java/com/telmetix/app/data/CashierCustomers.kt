/*
 * Holds customer options plus a hasMore flag that defaults to false.
 */
package com.telmetix.app.data

data class CashierCustomers(val customers: List<CashierOption>, val hasMore: Boolean = false)
