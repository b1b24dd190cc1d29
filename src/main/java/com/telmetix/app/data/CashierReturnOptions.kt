/*
 * Groups returnable option lines with a flag saying whether a number is required.
 */
package com.telmetix.app.data

data class CashierReturnOptions(
    val numberRequired: Boolean,
    val lines: List<CashierReturnOption>,
)
