/*
 * Holds a route management target: an id, a mode and an optional customer.
 */
package com.telmetix.app

data class SalesRouteManagement(
    val id: Long?,
    val mode: String = "",
    val customerId: Long? = null
)
