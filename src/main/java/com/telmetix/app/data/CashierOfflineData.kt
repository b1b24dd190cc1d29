/*
 * Holds cashier data for offline use: options, customers, products and an expiry timestamp.
 * isCurrent checks that expiry against the current time, and the two search methods filter the
 * in-memory lists without changing them.
 */
package com.telmetix.app.data

import java.time.Instant

data class CashierOfflineData(
    val options: CashierOptions,
    val customers: List<CashierOption>,
    val products: List<CashierOption>,
    val expiresAtUtc: String,
    val warehouseProducts: List<CashierOption>? = null,
) {
    /**
     * False when the expiry is at or before now, or when businessInstant throws on the stored
     * text.
     */
    val isCurrent: Boolean
        get() = runCatching { businessInstant(expiresAtUtc).isAfter(Instant.now()) }.getOrDefault(false)

    fun matchingBarcode(code: String): CashierProducts {
        val matches = products.filter { it.barcode.equals(code, ignoreCase = true) }
        // Returns at most 20 matches and reports whether more exist, so 25 matches give the first
        // 20 plus true.
        return CashierProducts(matches.take(20), matches.size > 20)
    }

    fun matchingCustomers(value: String): List<CashierOption> {
        val query = value.trim()
        val normalizedQuery = SalesCustomerPresentation.fold(query)
        val digitQuery = query.filter { it in '0'..'9' }
        // Phone matching applies only when the query holds nothing but digits, spaces and the
        // characters + ( ) - .
        val phoneSearch = digitQuery.isNotEmpty() && query.all { it in '0'..'9' || it in "+ ()-." }
        // Drop a leading "90" country code or "0" trunk prefix to compare the 10-digit number
        val phoneDigits = when {
            // For example, "+90 555 123 45 67" yields digits 905551234567, which are 12 long, so
            // it is reduced to 5551234567.
            digitQuery.length == 12 && digitQuery.startsWith("90") -> digitQuery.takeLast(10)
            digitQuery.length == 11 && digitQuery.startsWith("0") -> digitQuery.takeLast(10)
            else -> digitQuery
        }
        return customers.filter { customer ->
            val name = SalesCustomerPresentation.fold(customer.name)
            val code = SalesCustomerPresentation.fold(customer.code.orEmpty())
            val fullName = SalesCustomerPresentation.fold(listOfNotNull(customer.firstName, customer.lastName).joinToString(" "))
            // A customer matches if the folded query occurs in the folded name, code or
            // first-plus-last name, or if a phone search finds phoneDigits within the customer's
            // phone digits.
            name.contains(normalizedQuery) ||
                code.contains(normalizedQuery) ||
                fullName.contains(normalizedQuery) ||
                phoneSearch && customer.phone?.filter { it in '0'..'9' }?.contains(phoneDigits) == true
        }
    }
}
