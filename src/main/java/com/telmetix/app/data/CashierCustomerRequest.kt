/*
 * Carries customer details where phone is required and every other field is nullable.
 */
package com.telmetix.app.data

data class CashierCustomerRequest(
    val phone: String,
    val name: String?,
    val firstName: String?,
    val lastName: String?,
    val identityNumber: String?,
    val city: String?,
    val district: String?,
    val address: String?
)
