/*
 * Wraps a single Long id as the result of a cashier return.
 */
package com.telmetix.app.data

data class CashierReturnResult(val id: Long)
