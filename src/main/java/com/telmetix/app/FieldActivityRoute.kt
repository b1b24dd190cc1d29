/*
 * Holds the navigation arguments for the field activity screen; only sales is required.
 */
package com.telmetix.app

data class FieldActivityRoute(
    val sales: Boolean,
    val day: String? = null,
    val map: Boolean = false,
    val personnel: Long? = null,
    val status: Int? = null,
)
