/*
 * Record with an id and a name, used for the customer, product, warehouse and register lists,
 * where barcode and phone feed the offline searches.
 */
package com.telmetix.app.data

data class CashierOption(
    val id: Long,
    val name: String,
    val code: String?,
    val isDefault: Boolean?,
    val barcode: String? = null,
    val phone: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val paymentMode: Int? = null,
    val canSelect: Boolean? = null,
)
