/*
 * Carries a decision on a request, with a customer, a note, a version and flags.
 */
package com.telmetix.app.data

data class ServiceRequestResolution(
    val customerId: Long?,
    val note: String,
    val rowVersion: String,
    val reject: Boolean,
    val createCustomer: Boolean,
)
