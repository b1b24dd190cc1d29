/*
 * Pairs a trade action's label and path with an optional approve value and two flags that default
 * to false.
 */
package com.telmetix.app

internal data class TradeAction(
    val label: String,
    val path: String,
    val approve: Boolean? = null,
    val reasonRequired: Boolean = false,
    val fulfill: Boolean = false
)
