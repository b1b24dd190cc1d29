/*
 * Wraps a single Long id for a cashier closing.
 */
package com.telmetix.app.data

data class CashierClosingResult(val id: Long)
