/*
 * Pairs a request row with accept and reject flags and customers.
 */
package com.telmetix.app.data

data class ServiceRequestManagement(
    val request: ServiceRequestRow,
    val canReject: Boolean,
    val canAccept: Boolean,
    val customers: List<ServiceRequestCustomer>,
)
