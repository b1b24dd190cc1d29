/*
 * Pairs form fields with a customer list that may be null.
 */
package com.telmetix.app.data

data class LoyaltyForm(
    val fields: List<CommercialField>,
    val customers: List<LoyaltyCustomer>?
)
