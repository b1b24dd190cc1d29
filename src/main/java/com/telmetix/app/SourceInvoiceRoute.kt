/*
 * Maps an id and two flags to a relative business API path.
 */
package com.telmetix.app

data class SourceInvoiceRoute(val order: Boolean, val id: Long, val delivery: Boolean = false) {
    /**
     * Delivery overrides order: order=true, id=7 gives api/v1/business/source-invoices/orders/7.
     */
    val path: String
        get() = if (delivery) "api/v1/business/source-deliveries/orders/$id"
        else "api/v1/business/source-invoices/${if (order) "orders" else "deliveries"}/$id"
}
